package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link StoreAccountTemplateMsg}. */
public interface StoreAccountTemplateMsg$Handler extends EventHandler {
    void handle(StoreAccountTemplateMsg msg);
}
