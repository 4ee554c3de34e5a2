/*
 * Callback contract for event-framework handlers that receive a ServiceDiscoveryEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DescriptorEventHandler extends EventHandler {

    void handle(ServiceDiscoveryEvent event);
}
