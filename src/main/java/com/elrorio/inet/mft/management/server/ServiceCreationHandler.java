/*
 * Handler contract that receives a ServiceRequestEvent through a single handle method.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceCreationHandler extends EventHandler {

    void handle(ServiceRequestEvent serviceRequest);
}
