/*
 * Event that holds a DirectoryMonitor directly on AbstractEvent rather than through the shared
 * monitor-event base. It makes setHandled public so handlers can mark it, and it adds
 * fireAndAssertHandled, which dispatches the event and then calls assertHandled.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class DirectoryMonitorEvent  extends AbstractEvent {

    final private DirectoryMonitor monitor;

    public DirectoryMonitorEvent(EventContext fireContext, DirectoryMonitor eventSource) {
        super(fireContext);
        // The monitor is required; a null source fails here rather than inside a handler.
        Assert.notNull(eventSource);
        this.monitor = eventSource;
    }

    public DirectoryMonitor getMonitor() {
        return monitor;
    }

    @Override public void setHandled() {
        super.setHandled();
    }

    /**
     * Calls iterateHandlers, then assertHandled, which can throw HandleException, and returns this
     * so the caller can chain getMonitor.
     */
    public DirectoryMonitorEvent fireAndAssertHandled() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DirectoryMonitorEventHandler) eventHandler).handle(this);
    }
}
