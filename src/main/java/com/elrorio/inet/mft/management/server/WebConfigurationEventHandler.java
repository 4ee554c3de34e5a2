/*
 * Callback contract for handlers that receive a WebConfigurationEvent through the shared event
 * framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface WebConfigurationEventHandler extends EventHandler {

    //
    // business methods
    //

    void handle(WebConfigurationEvent event);
}
