package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link EmailServiceConfigurationMsg}. */
public interface EmailServiceConfigurationMsg$Handler extends EventHandler {
    void handle(EmailServiceConfigurationMsg msg);
}
