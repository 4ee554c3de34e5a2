/*
 * Handler interface with one callback that takes a ConnectionInfoEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ConfigEventHandler extends EventHandler {
  void onConnectionInfoEvent(ConnectionInfoEvent event);
}
