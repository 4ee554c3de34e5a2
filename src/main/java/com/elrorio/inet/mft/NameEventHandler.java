/*
 * Callback interface that NameEvent casts each handler to when it fires.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface NameEventHandler extends EventHandler {
  void onNameEvent(NameEvent event);
}
