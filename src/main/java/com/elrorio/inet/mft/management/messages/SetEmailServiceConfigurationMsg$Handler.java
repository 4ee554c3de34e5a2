package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetEmailServiceConfigurationMsg}. */
public interface SetEmailServiceConfigurationMsg$Handler extends EventHandler {
    void handle(SetEmailServiceConfigurationMsg msg);
}
