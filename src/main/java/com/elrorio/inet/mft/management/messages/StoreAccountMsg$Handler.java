package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StoreAccountMsg}. */
public interface StoreAccountMsg$Handler extends EventHandler {
    void handle(StoreAccountMsg msg);
}
