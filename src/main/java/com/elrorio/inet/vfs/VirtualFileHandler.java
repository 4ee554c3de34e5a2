package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for handling {@link ChunkEvent}s.
 *
 * @see ChunkEvent
 */
public interface VirtualFileHandler extends EventHandler {
    void handle(ChunkEvent chunkEvent);
}
