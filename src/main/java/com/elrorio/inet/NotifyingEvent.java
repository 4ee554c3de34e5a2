/*
 * Event whose fire method runs AbstractEvent.iterateHandlers directly. Its accept casts each
 * handler to ListingHandler and calls handleListing with itself, so a handler of any other type
 * throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class NotifyingEvent extends AbstractEvent
{
    public NotifyingEvent(final EventContext context) {
        super(context);
    }

    public void fire() {
        this.iterateHandlers();
    }

    @Override
    protected void accept(final EventHandler eventHandler) {
        ((ListingHandler)eventHandler).handleListing(this);
    }
}
