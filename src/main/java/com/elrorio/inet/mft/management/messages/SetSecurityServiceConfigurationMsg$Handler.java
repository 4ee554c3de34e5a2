package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetSecurityServiceConfigurationMsg}. */
public interface SetSecurityServiceConfigurationMsg$Handler extends EventHandler {
    void handle(SetSecurityServiceConfigurationMsg msg);
}
