package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SetFailoverServiceConfigurationMsg}. */
public interface SetFailoverServiceConfigurationMsg$Handler extends EventHandler {
    void handle(SetFailoverServiceConfigurationMsg msg);
}
