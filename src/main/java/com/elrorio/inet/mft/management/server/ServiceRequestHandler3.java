/*
 * Handler contract for receiving WebConfigurationEvent2 events through handle.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceRequestHandler3 extends EventHandler {

    void handle(WebConfigurationEvent2 event);
}
