package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetAccessRulesMsg}. */
public interface SetAccessRulesMsg$Handler extends EventHandler {
    void handle(SetAccessRulesMsg msg);
}
