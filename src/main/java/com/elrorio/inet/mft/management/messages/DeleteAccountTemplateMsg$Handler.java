package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DeleteAccountTemplateMsg}. */
public interface DeleteAccountTemplateMsg$Handler extends EventHandler {
    void handle(DeleteAccountTemplateMsg msg);
}
