package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StoreResourceMsg}. */
public interface StoreResourceMsg$Handler extends EventHandler {
    void handle(StoreResourceMsg msg);
}
