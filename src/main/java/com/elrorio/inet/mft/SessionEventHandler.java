/*
 * Handler interface with one callback that receives an AccountTemplateStateEvent.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface SessionEventHandler extends EventHandler {
  void onTemplateStateEvent(AccountTemplateStateEvent event);
}
