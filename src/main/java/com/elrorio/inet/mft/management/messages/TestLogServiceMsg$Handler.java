package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link TestLogServiceMsg}. */
public interface TestLogServiceMsg$Handler extends EventHandler {
    void handle(TestLogServiceMsg msg);
}
