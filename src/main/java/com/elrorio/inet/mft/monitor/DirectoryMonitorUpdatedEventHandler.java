/*
 * Callback that DirectoryMonitorUpdatedEvent.accept casts bound handlers to before calling handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorUpdatedEventHandler extends EventHandler {

    void handle(DirectoryMonitorUpdatedEvent event);

}
