package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetAccessRulesMsg}. */
public interface GetAccessRulesMsg$Handler extends EventHandler {
    void handle(GetAccessRulesMsg msg);
}
