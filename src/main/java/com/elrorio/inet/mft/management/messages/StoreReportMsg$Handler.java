package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StoreReportMsg}. */
public interface StoreReportMsg$Handler extends EventHandler {
    void handle(StoreReportMsg msg);
}
