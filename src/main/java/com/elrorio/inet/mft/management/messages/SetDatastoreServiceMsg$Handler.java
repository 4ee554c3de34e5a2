package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetDatastoreServiceMsg}. */
public interface SetDatastoreServiceMsg$Handler extends EventHandler {
    void handle(SetDatastoreServiceMsg msg);
}
