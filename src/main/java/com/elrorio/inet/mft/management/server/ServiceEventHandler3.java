package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ServiceLoadEvent}: a service of a domain is dropped, so its stored descriptor goes too.
 */
public interface ServiceEventHandler3 extends EventHandler {

    void handle(ServiceLoadEvent event);
}
