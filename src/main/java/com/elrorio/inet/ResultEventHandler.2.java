package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handles {@link ResultEvent} events.
 *
 */
public interface ResultEventHandler extends EventHandler {

    /**
     * Called when a {@link ResultEvent ResultEvent} is raised.
     *
     * @param event result event
     */

    void onResult(ResultEvent event);
}
