package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetSecurityServiceConfigurationMsg}. */
public interface GetSecurityServiceConfigurationMsg$Handler extends EventHandler {
    void handle(GetSecurityServiceConfigurationMsg msg);
}
