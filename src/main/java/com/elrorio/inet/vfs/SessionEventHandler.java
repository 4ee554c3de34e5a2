package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * <p>Objects implementing this interface receive LengthEvent2 events.</p>
 */
public interface SessionEventHandler
    extends EventHandler {

    /**
     * Receives the event
     */
    void handleSession(LengthEvent2 event);
}
