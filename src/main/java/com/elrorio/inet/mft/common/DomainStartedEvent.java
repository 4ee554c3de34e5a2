package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public final class DomainStartedEvent extends AbstractDomainEvent {

    public DomainStartedEvent(Domain domain) {
        super(domain);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DomainStartedHandler) handler).handle(this);
    }
}
