package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link TestAuthenticationServiceMsg}. */
public interface TestAuthenticationServiceMsg$Handler extends EventHandler {
    void handle(TestAuthenticationServiceMsg msg);
}
