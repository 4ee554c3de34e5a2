/*
 * Callback that DirectoryMonitorFileAddedEvent.accept casts bound handlers to before calling
 * handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileAddedEventHandler extends EventHandler {

    void handle(DirectoryMonitorFileAddedEvent event);
    
}
