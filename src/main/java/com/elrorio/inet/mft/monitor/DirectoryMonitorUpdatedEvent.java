/*
 * Event carrying a DirectoryMonitor; accept casts each bound handler to
 * DirectoryMonitorUpdatedEventHandler, so handlers bound for this class must implement it.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class DirectoryMonitorUpdatedEvent extends AbstractDirectoryMonitorEvent {

    public DirectoryMonitorUpdatedEvent(EventContext fireContext, DirectoryMonitor eventSource) {
        super(fireContext, eventSource);
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorUpdatedEventHandler) eventHandler).handle(this);
    }

}
