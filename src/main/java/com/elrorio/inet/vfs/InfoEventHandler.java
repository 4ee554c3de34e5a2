package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link InfoEvent}s.
 *
 * @see InfoEvent
 */
public interface InfoEventHandler extends EventHandler {

    //-- Runtime Behavior ----------------------------------------------------

    /**
     * Handles the specified {@link InfoEvent}.
     *
     * @param infoEvent The event dispatched.
     */
    void handle(InfoEvent infoEvent);
}
