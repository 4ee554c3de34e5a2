package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetWebConfigurationMsg}. */
public interface SetWebConfigurationMsg$Handler extends EventHandler {
    void handle(SetWebConfigurationMsg msg);
}
