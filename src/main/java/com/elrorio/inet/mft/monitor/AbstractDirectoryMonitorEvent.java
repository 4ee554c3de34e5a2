package com.elrorio.inet.mft.monitor;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Base of the events that tell of a domain's directory monitor.
 */
public abstract class AbstractDirectoryMonitorEvent extends AbstractDomainEvent {

    public static int iterationFlag;

    protected final DirectoryMonitor monitor;

    protected AbstractDirectoryMonitorEvent(EventContext context, DirectoryMonitor monitor) {
        super(context);
        Assert.notNull(monitor);
        this.monitor = monitor;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    public String getMonitorName() {
        return monitor.getName();
    }
}
