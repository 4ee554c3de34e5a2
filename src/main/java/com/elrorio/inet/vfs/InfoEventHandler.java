package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link ChunkEvent}s.
 *
 * @see ChunkEvent
 */
public interface InfoEventHandler extends EventHandler {

    //-- Runtime Behavior ----------------------------------------------------

    /**
     * Handles the specified {@link ChunkEvent}.
     *
     * @param chunkEvent The event dispatched.
     */
    void handle(ChunkEvent chunkEvent);
}
