package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DBDriversMsg}. */
public interface DBDriversMsg$Handler extends EventHandler {
    void handle(DBDriversMsg msg);
}
