package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetFailoverServiceConfigurationMsg}. */
public interface GetFailoverServiceConfigurationMsg$Handler extends EventHandler {
    void handle(GetFailoverServiceConfigurationMsg msg);
}
