package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class CurrentTimeEvent extends AbstractDomainEvent {
    public CurrentTimeEvent(EventContext context) {
        super(context);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((CurrentTimeHandler) handler).handle(this);
    }
}
