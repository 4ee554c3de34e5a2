package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks how long a new management connection may take to authenticate (the security settings'
 * authentication timeout).
 */
public class DelayEvent extends AbstractEvent {

    private long timeout;

    public DelayEvent(EventContext context) {
        super(context);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
        setHandled();
    }

    /** The timeout a handler set, or the given one when none was set. */
    public long getTimeout(long defaultTimeout) {
        return timeout > 0 ? timeout : defaultTimeout;
    }

    public DelayEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ManagerEventHandler) handler).handleRequest(this);
    }
}
