package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler interface for {@link HandledEvent notifications}.
 */
public interface MessageHandler extends EventHandler {

    /**
     * Handles the given event.
     *
     * @param e message event
     */
    void handle(HandledEvent e);

}
