/*
 * Event carrying a DirectoryMonitor; accept casts each bound handler to
 * DirectoryMonitorDeletedEventHandler, so handlers bound for this class must implement it.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorDeletedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorDeletedEvent(EventContext fireContext, DirectoryMonitor eventSource) {
        super(fireContext, eventSource);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorDeletedEventHandler) eventHandler).handle(this);
    }

}
