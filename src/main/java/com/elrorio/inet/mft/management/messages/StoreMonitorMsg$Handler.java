package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StoreMonitorMsg}. */
public interface StoreMonitorMsg$Handler extends EventHandler {
    void handle(StoreMonitorMsg msg);
}
