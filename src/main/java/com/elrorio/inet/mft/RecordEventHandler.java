/*
 * Handler interface with one callback that receives an AccountEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface RecordEventHandler extends EventHandler {
  void onAccountEvent(AccountEvent event);
}
