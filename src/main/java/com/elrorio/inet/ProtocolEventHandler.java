/*
 * Declares one callback through which DataBlockMessage events are delivered to a handler.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for DataBlockMessage events.
 */
public interface ProtocolEventHandler extends EventHandler {
  public void handleEvent(DataBlockMessage  event);
}
