/*
 * Contract for receiving a ServiceStateEvent through a single handle method.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DomainEventHandler
  extends EventHandler {
  void handle(ServiceStateEvent p0);
}
