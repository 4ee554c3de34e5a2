/*
 * An event with no data of its own: fire runs the inherited handler iteration, and accept casts
 * each handler it is given to this class's Handler and calls handle with this event, so a handler
 * of another type fails with ClassCastException.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationDisposedEvent extends AbstractEvent {

    public ApplicationDisposedEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a fired {@link ApplicationDisposedEvent}. */
    public interface Handler extends EventHandler {
        void handle(ApplicationDisposedEvent event);
    }

}
