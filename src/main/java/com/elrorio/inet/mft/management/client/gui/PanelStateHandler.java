/*
 * Callback invoked with a TypeResolutionEvent by whatever dispatches it to handlers of this type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface PanelStateHandler extends EventHandler {

  void onPanelEvent(TypeResolutionEvent event);
}
