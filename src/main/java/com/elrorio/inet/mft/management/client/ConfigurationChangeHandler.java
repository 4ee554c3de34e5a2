package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

/** Handles {@link ConfigurationChangeEvent}. */
public interface ConfigurationChangeHandler extends EventHandler {

    void handleConfigChange(ConfigurationChangeEvent event);
}
