package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * <p>Objects implementing this interface receive FileNode events.</p>
 */
public interface FileEventHandler
    extends EventHandler {

    /**
     * Receives the event
     */
    void handleFile(FileNode node);
}
