/*
 * Event fired by DirectoryMonitorRunner when a monitor's quota total reaches its limit. The
 * rename, chunk and scheduled-scan paths fire it, and handlers must implement
 * DirectoryMonitorQuotaExceededEventHandler.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorQuotaExceededEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorQuotaExceededEvent(EventContext fireContext, DirectoryMonitor eventSource) {
        super(fireContext, eventSource);
    }

    public long getQuota() {
        DirectoryQuota quota = this.monitor.getQuota();
        // Reads the limit from the monitor at call time and returns 0 when the monitor has no
        // quota.
        return (quota  != null) ? quota.getValue() : 0;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorQuotaExceededEventHandler) eventHandler).handle(this);
    }

}
