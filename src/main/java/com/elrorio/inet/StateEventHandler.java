package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Defines a delegate that can handle <i>StateEvent</i> events.
 */
public interface StateEventHandler extends EventHandler {

    /**
     * Handles the given event.
     */
    void handle(StateEvent event);
}
