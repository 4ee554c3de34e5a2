package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetEventServiceMsg}. */
public interface SetEventServiceMsg$Handler extends EventHandler {
    void handle(SetEventServiceMsg msg);
}
