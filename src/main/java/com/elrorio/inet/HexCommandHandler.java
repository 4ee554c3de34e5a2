package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <i>HexCommand</i> events.
 */
public interface HexCommandHandler extends EventHandler {

    /**
     * Handles the given event.
     */
    void handle(HexCommand event);
}
