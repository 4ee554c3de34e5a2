package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ConfigurationRequestEvent}. */
public interface ConfigurationRequestHandler extends EventHandler {

    void handleConfigRequest(ConfigurationRequestEvent event);
}
