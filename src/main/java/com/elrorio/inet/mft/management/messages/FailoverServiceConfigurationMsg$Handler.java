package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link FailoverServiceConfigurationMsg}. */
public interface FailoverServiceConfigurationMsg$Handler extends EventHandler {
    void handle(FailoverServiceConfigurationMsg msg);
}
