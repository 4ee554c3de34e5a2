package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link TestResourceMsg}. */
public interface TestResourceMsg$Handler extends EventHandler {
    void handle(TestResourceMsg msg);
}
