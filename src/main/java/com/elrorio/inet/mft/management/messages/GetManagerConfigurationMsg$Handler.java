package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetManagerConfigurationMsg}. */
public interface GetManagerConfigurationMsg$Handler extends EventHandler {
    void handle(GetManagerConfigurationMsg msg);
}
