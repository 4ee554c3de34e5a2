package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Defines a delegate that can handle <i>EmptyCommand</i> events.
 */
public interface EmptyCommandHandler extends EventHandler {

    /**
     * Handles the given event.
     */
    void handle(EmptyCommand event);
}
