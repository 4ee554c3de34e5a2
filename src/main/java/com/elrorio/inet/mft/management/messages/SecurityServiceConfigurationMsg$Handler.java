package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SecurityServiceConfigurationMsg}. */
public interface SecurityServiceConfigurationMsg$Handler extends EventHandler {
    void handle(SecurityServiceConfigurationMsg msg);
}
