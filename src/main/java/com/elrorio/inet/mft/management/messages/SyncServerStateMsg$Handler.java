package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SyncServerStateMsg}. */
public interface SyncServerStateMsg$Handler extends EventHandler {
    void handle(SyncServerStateMsg msg);
}
