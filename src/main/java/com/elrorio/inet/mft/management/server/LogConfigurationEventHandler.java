/*
 * Contract for receiving each LogConfigurationEvent through one handle method.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface LogConfigurationEventHandler
  extends EventHandler {
  void handle(LogConfigurationEvent p0);
}
