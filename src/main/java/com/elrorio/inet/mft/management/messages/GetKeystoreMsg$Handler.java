package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetKeystoreMsg}. */
public interface GetKeystoreMsg$Handler extends EventHandler {
    void handle(GetKeystoreMsg msg);
}
