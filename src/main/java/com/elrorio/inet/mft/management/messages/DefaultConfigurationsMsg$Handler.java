package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link DefaultConfigurationsMsg}. */
public interface DefaultConfigurationsMsg$Handler extends EventHandler {
    void handle(DefaultConfigurationsMsg msg);
}
