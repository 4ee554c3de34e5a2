package com.elrorio.util.application;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationStoppedEvent extends AbstractEvent {

    public ApplicationStoppedEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a fired {@link ApplicationStoppedEvent}. */
    public interface Handler extends EventHandler {
        void handle(ApplicationStoppedEvent event);
    }

}
