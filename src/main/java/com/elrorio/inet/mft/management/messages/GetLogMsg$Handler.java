package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetLogMsg}. */
public interface GetLogMsg$Handler extends EventHandler {
    void handle(GetLogMsg msg);
}
