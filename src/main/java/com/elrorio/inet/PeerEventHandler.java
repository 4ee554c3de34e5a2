package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <i>PeerEvent</i> events.
 */
public interface PeerEventHandler extends EventHandler {

    /**
     * Handles the given event.
     */
    void handle(PeerEvent event);
}
