package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link HeartBeatMsg}. */
public interface HeartBeatMsg$Handler extends EventHandler {
    void handle(HeartBeatMsg msg);
}
