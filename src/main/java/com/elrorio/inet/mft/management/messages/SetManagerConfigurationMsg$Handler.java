package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetManagerConfigurationMsg}. */
public interface SetManagerConfigurationMsg$Handler extends EventHandler {
    void handle(SetManagerConfigurationMsg msg);
}
