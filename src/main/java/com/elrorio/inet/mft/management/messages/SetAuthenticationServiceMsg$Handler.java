package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetAuthenticationServiceMsg}. */
public interface SetAuthenticationServiceMsg$Handler extends EventHandler {
    void handle(SetAuthenticationServiceMsg msg);
}
