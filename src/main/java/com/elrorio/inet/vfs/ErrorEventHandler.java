package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link SizeEvent}s.
 *
 * @see SizeEvent
 */
public interface ErrorEventHandler extends EventHandler {

    //-- Runtime Behavior ----------------------------------------------------

    /**
     * Handles the specified {@link SizeEvent}.
     *
     * @param sizeEvent The size event dispatched.
     */
    void handle(SizeEvent sizeEvent);
}
