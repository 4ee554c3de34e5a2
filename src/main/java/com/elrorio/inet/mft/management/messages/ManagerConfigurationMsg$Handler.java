package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link ManagerConfigurationMsg}. */
public interface ManagerConfigurationMsg$Handler extends EventHandler {
    void handle(ManagerConfigurationMsg msg);
}
