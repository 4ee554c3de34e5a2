/*
 * Callback that DirectoryMonitorEvent.accept casts bound handlers to before calling handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorEventHandler extends EventHandler {

    void handle(DirectoryMonitorEvent event);

}
