package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles DH parameters events.
 *
 */
public interface ResultEventHandler2 extends EventHandler {

    /**
     * Handles the supplied event.
     *
     * @param event The event.
     */
  void onResult(DhParametersEvent event);
}
