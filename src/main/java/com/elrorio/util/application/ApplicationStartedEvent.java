/*
 * A data-free event whose fire delegates to the inherited handler iteration; accept narrows each
 * handler it receives to this class's Handler before calling handle, so any other handler type
 * throws ClassCastException.
 */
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
        ((Handler) handler).handle(this);
    }

    /** Handles a fired {@link ApplicationStartedEvent}. */
    public interface Handler extends EventHandler {
        void handle(ApplicationStartedEvent event);
    }

}
