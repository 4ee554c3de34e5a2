package com.elrorio.util.application;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationStartedEvent extends AbstractEvent {

    public ApplicationStartedEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ApplicationStartedEvent$Handler) handler).handle(this);
    }

}
