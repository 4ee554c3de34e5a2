package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DeleteAccountMsg}. */
public interface DeleteAccountMsg$Handler extends EventHandler {
    void handle(DeleteAccountMsg msg);
}
