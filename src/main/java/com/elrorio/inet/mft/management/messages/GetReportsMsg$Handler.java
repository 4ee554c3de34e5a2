package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetReportsMsg}. */
public interface GetReportsMsg$Handler extends EventHandler {
    void handle(GetReportsMsg msg);
}
