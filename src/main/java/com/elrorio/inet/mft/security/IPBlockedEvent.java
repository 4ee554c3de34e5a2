/*
 * Event that carries an IP address string, which must not be null, and hands itself to an
 * IPBlockedHandler when dispatched.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class IPBlockedEvent extends AbstractDomainEvent {
    private final String ip;

    public IPBlockedEvent(EventContext eventContext, String ip) {
        super(eventContext);
        Assert.notNull(ip);
        this.ip = ip;
    }

    public String getIP() {
        return ip;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((IPBlockedHandler)eventHandler).handle(this);
    }
}
