/*
 * Handler contract for DelayEvent requests, received through handleRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagerEventHandler extends EventHandler {

    void handleRequest(DelayEvent request);
}
