/*
 * Event handler contract that receives ServiceEvent instances through a single method.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ExchangeEventHandler extends EventHandler {

  void handle(ServiceEvent event);
}
