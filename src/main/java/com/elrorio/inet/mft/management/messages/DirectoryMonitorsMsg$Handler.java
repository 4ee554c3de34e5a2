package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DirectoryMonitorsMsg}. */
public interface DirectoryMonitorsMsg$Handler extends EventHandler {
    void handle(DirectoryMonitorsMsg msg);
}
