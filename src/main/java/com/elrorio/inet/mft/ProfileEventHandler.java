/*
 * Handler interface with one callback that receives an AccountTemplateEvent2.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ProfileEventHandler extends EventHandler {
  void onProfileEvent(AccountTemplateEvent2 event);
}
