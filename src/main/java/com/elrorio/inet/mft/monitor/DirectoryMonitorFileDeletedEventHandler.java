/*
 * Callback that DirectoryMonitorFileDeletedEvent.accept casts bound handlers to before calling
 * handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileDeletedEventHandler extends EventHandler {

    void handle(DirectoryMonitorFileDeletedEvent event);
    
}
