package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChunkHandler
        extends EventHandler {

    void handle(ChunkPacket chunkpacket);
}
