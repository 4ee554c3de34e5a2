package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/** Handles a received {@link GetDefaultConfigurationsMsg}. */
public interface GetDefaultConfigurationsMsg$Handler extends EventHandler {
    void handle(GetDefaultConfigurationsMsg msg);
}
