package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetLogServiceMsg}. */
public interface SetLogServiceMsg$Handler extends EventHandler {
    void handle(SetLogServiceMsg msg);
}
