/*
 * Callback interface that AccountArrayEvent casts each of its handlers to when it fires.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface AccountArrayEventHandler extends EventHandler {
  void onAccountArrayEvent(AccountArrayEvent event);
}
