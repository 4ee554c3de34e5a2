package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <i>InboundEvent</i> events.
 */
public interface InboundEventHandler extends EventHandler {

    /**
     * Handles the given event.
     */
    void handle(InboundEvent event);
}
