/*
 * Callback interface that ValidNameEvent casts each handler to when it fires.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ValidNameEventHandler extends EventHandler {
  void handle(ValidNameEvent event);
}
