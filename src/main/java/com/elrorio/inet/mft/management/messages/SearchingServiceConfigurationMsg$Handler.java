package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link SearchingServiceConfigurationMsg}. */
public interface SearchingServiceConfigurationMsg$Handler extends EventHandler {
    void handle(SearchingServiceConfigurationMsg msg);
}
