package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StoreGroupMsg}. */
public interface StoreGroupMsg$Handler extends EventHandler {
    void handle(StoreGroupMsg msg);
}
