package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link SessionEvent}.
 */
public interface SessionLifecycleHandler
    extends EventHandler {

    /**
     * Handles the event.
     * @param event - The event.
     */
    public void handle(SessionEvent event);
}
