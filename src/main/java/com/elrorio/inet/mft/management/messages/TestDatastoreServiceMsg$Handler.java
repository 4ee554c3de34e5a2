package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link TestDatastoreServiceMsg}. */
public interface TestDatastoreServiceMsg$Handler extends EventHandler {
    void handle(TestDatastoreServiceMsg msg);
}
