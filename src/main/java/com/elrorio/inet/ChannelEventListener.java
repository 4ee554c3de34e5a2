/*
 * Event handler contract for receiving a channel packet delivered as a CodedCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ChannelEventListener extends EventHandler {
  public void handleChannelEvent(CodedCommand packet);
}
