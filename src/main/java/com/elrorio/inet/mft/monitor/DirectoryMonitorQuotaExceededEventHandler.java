/*
 * Callback that DirectoryMonitorQuotaExceededEvent.accept casts bound handlers to before calling
 * handle.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorQuotaExceededEventHandler extends EventHandler {

    void handle(DirectoryMonitorQuotaExceededEvent directoryMonitorQuotaExceededEvent);

}
