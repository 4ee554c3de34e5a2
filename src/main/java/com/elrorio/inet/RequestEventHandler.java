/*
 * Event handler contract for receiving a StringCommand request.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler extends EventHandler {
  void handleRequest(StringCommand request);
}
