/*
 * Callback interface that IndexEvent casts each handler to when it fires.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface IndexEventHandler extends EventHandler {
  void onIndexEvent(IndexEvent event);
}
