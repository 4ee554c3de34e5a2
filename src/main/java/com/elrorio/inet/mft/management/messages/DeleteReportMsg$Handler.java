package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DeleteReportMsg}. */
public interface DeleteReportMsg$Handler extends EventHandler {
    void handle(DeleteReportMsg msg);
}
