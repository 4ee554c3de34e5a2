/*
 * Handler contract for session events, with one callback for StringArgumentEvent and one for
 * SessionEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {
  void handleSession(StringArgumentEvent event);

  void handle(SessionEvent event);
}
