package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetKeystoreMsg}. */
public interface SetKeystoreMsg$Handler extends EventHandler {
    void handle(SetKeystoreMsg msg);
}
