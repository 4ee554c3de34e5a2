package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link WebConfigurationMsg}. */
public interface WebConfigurationMsg$Handler extends EventHandler {
    void handle(WebConfigurationMsg msg);
}
