/*
 * Event handler contract with one callback taking a ConnectionLimitRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagementEventHandler2 extends EventHandler {

  void handleEvent(ConnectionLimitRequest request);
}
