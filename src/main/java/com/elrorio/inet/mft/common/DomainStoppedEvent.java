package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public final class DomainStoppedEvent extends AbstractDomainEvent {

    public DomainStoppedEvent(Domain domain) {
        super(domain);
    }

    @Override
    public String getDomainName() {
        return getDomain().getName();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainStoppedHandler) handler).handle(this);
    }
}
