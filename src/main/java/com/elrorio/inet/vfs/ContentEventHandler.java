package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * <p>Objects implementing this interface receive ContentNode events.</p>
 */
public interface ContentEventHandler
    extends EventHandler {

    /**
     * Receives the event
     */
    void handle(ContentNode node);
}
