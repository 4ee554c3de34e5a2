package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetDirectoryMonitorsMsg}. */
public interface GetDirectoryMonitorsMsg$Handler extends EventHandler {
    void handle(GetDirectoryMonitorsMsg msg);
}
