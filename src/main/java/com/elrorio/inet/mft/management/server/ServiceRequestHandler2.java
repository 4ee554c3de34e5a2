/*
 * Handler contract with one callback that receives a ServiceClassesEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceRequestHandler2 extends EventHandler {

    void handleRequest(ServiceClassesEvent serviceClassesEvent);
}
