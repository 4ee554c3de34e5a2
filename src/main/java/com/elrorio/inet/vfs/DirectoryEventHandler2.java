package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface DirectoryEventHandler2 extends EventHandler {
    //-- Runtime Behavior ----------------------------------------------------

    /**
     * Handles the specified event.
     *
     * @param event The event dispatched.
     */
    void onDirectory(ReadyEvent event);
}
