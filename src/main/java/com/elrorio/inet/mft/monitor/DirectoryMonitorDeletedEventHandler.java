/*
 * Callback that DirectoryMonitorDeletedEvent.accept casts bound handlers to before calling handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorDeletedEventHandler extends EventHandler {

    void handle(DirectoryMonitorDeletedEvent event);

}
