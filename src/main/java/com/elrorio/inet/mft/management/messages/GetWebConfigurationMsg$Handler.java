package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetWebConfigurationMsg}. */
public interface GetWebConfigurationMsg$Handler extends EventHandler {
    void handle(GetWebConfigurationMsg msg);
}
