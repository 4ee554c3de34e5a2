package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * {@link ConfigurationEvent3} handler
 */
public interface LogConfigurationHandler extends EventHandler {
    /**
     * Handles {@link ConfigurationEvent3}
     *
     * @param event configuration event
     */
    void handle(ConfigurationEvent3 event);
}
