package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link AccessRulesMsg}. */
public interface AccessRulesMsg$Handler extends EventHandler {
    void handle(AccessRulesMsg msg);
}
