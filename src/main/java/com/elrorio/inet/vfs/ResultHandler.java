package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link SeekEvent}s.
 *
 * @see SeekEvent
 */
public interface ResultHandler extends EventHandler {

    //-- Runtime Behavior ----------------------------------------------------

    /**
     * Handles the specified {@link SeekEvent}.
     *
     * @param seekEvent The seek event dispatched.
     */
    void handle(SeekEvent seekEvent);
}
