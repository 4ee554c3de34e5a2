/*
 * Handler interface with one callback that receives an ErrorEvent2.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler extends EventHandler {
  void onErrorEvent(ErrorEvent2 event);
}
