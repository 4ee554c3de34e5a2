/*
 * Callback contract for handlers that receive a ConfigurationEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventHandler extends EventHandler {

    void handleConfigurationEvent(ConfigurationEvent event);

}
