package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * <p>Objects implementing this interface receive LinkNode events.</p>
 */
public interface LinkEventHandler
    extends EventHandler {

    /**
     * Receives the event
     */
    void handleLink(LinkNode node);
}
