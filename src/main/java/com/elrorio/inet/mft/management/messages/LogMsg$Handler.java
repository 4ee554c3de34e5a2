package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link LogMsg}. */
public interface LogMsg$Handler extends EventHandler {
    void handle(LogMsg msg);
}
