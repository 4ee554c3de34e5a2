/*
 * Callback that DirectoryMonitorFileChangedEvent.accept casts bound handlers to before calling
 * handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorFileChangedEventHandler extends EventHandler {

    void handle(DirectoryMonitorFileChangedEvent event);

}
