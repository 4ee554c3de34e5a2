package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link ReportsMsg}. */
public interface ReportsMsg$Handler extends EventHandler {
    void handle(ReportsMsg msg);
}
