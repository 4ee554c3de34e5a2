package com.elrorio.util.event;

/**
 * An event posted on an {@link EventContext}: each handler attached for its class is given it.
 *
 * @param <H> the handler type of the event
 */
public interface Event<H extends Event.EventHandler> {

    /**
     * Gives this event to one handler.
     */
    void accept(H handler, EventContext context);

    /** Handler of posted events. */
    interface EventHandler {
    }

}
