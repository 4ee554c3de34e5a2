package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * <p>Objects implementing this interface receive LoginEvent events.</p>
 */
public interface DirectoryEventHandler
    extends EventHandler {

    /**
     * Receives the event
     */
    void handleDirectory(LoginEvent event);
}
