package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link KeystoreMsg}. */
public interface KeystoreMsg$Handler extends EventHandler {
    void handle(KeystoreMsg msg);
}
