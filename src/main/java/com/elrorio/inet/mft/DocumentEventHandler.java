/*
 * Handler interface with one callback that receives a GroupEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface DocumentEventHandler extends EventHandler {
  void onGroupEvent(GroupEvent event);
}
