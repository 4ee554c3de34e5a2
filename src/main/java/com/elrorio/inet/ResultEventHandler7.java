package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link ItemListEvent}.
 */
public interface ResultEventHandler7
    extends EventHandler {

    /**
     * Handles the event.
     * @param event - The event.
     */
    public void handleResult(ItemListEvent event);
}
