/*
 * Callback interface that FilteredAccountEvent casts each handler to when it fires.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface FilteredAccountEventHandler extends EventHandler {
  void onFilteredAccountEvent(FilteredAccountEvent event);
}
