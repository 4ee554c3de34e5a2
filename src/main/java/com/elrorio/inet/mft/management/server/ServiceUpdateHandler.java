/*
 * Handler contract that receives a ServiceDescriptorEvent2 through a single handle method.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceUpdateHandler extends EventHandler {

    void handle(ServiceDescriptorEvent2 serviceDescriptor);
}
