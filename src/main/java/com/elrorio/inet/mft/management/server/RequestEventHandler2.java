package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * {@link StringArrayEvent2} handler
 */
public interface RequestEventHandler2 extends EventHandler {
    /**
     * Handles {@link StringArrayEvent2}
     *
     * @param event request event
     */
    void handle(StringArrayEvent2 event);
}
