package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for <i>DataEvent6</i> events.
 */
public interface DataEvent6Handler extends EventHandler {

    /**
     * Handles the given event.
     */
    void handle(DataEvent6 event);
}
