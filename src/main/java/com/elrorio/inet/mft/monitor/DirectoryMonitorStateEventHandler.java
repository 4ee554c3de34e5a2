/*
 * Callback contract whose single handle method receives a DirectoryMonitorsEvent.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorStateEventHandler extends EventHandler {
    void handle(DirectoryMonitorsEvent directoryEvent);
}
