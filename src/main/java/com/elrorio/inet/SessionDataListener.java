/*
 * Event handler contract for a single ContextEvent callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionDataListener extends EventHandler {
  void handleEvent(ContextEvent event);
}
