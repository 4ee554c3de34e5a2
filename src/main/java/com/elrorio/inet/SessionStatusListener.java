/*
 * Event handler contract for a single PublicKeyEvent callback.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionStatusListener extends EventHandler {
  void handleEvent(PublicKeyEvent event);
}
