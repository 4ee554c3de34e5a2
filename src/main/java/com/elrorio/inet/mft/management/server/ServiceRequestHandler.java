/*
 * Callback contract for handlers that receive ServiceDescriptorEvent4 events through
 * handleRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceRequestHandler extends EventHandler {

    void handleRequest(ServiceDescriptorEvent4 serviceDescriptorEvent4);

}
