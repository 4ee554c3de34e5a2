/*
 * Callback contract for handlers that receive ValidatedTextEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler2 extends EventHandler {
  void handle( ValidatedTextEvent event );
}
