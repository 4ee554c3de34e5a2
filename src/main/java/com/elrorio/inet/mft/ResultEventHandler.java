/*
 * Handler interface with one callback that receives an AccountTemplateEvent3.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ResultEventHandler extends EventHandler {
  void onTemplateEvent(AccountTemplateEvent3 event);
}
