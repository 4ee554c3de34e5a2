/*
 * Request event that collects the current list of directory monitors from a handler bound to its
 * context.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class DirectoryMonitorsEvent extends AbstractEvent {
    private DirectoryMonitor[] monitors;

    public DirectoryMonitorsEvent(EventContext context) {
        super(context);
    }

    public DirectoryMonitor[] getMonitors() {
        return this.monitors;
    }

    /**
     * Supplying the array is what marks the event handled; Assert.notNull rejects a null array
     * first.
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        Assert.notNull(monitors);
        this.monitors = monitors;
        this.setHandled();
    }

    /**
     * assertHandled throws HandleException when no handler marked the event handled; otherwise the
     * event returns itself for chaining.
     */
    public DirectoryMonitorsEvent fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event type is cast to DirectoryMonitorStateEventHandler, so a
     * handler of another type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DirectoryMonitorStateEventHandler)handler).handle(this);
    }
}
