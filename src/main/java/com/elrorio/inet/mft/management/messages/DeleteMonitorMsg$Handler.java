package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DeleteMonitorMsg}. */
public interface DeleteMonitorMsg$Handler extends EventHandler {
    void handle(DeleteMonitorMsg msg);
}
