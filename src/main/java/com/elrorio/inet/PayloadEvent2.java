package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * @see ConnectionEventHandler3
 */

public class PayloadEvent2 extends AbstractEvent {

    private final ClientSessionContext payload;

    /**
     * Creates a new PayloadEvent2.
     *
     * @param context the event context of this event
     * @param payload the payload of this event
     */
    public PayloadEvent2(final EventContext context, final ClientSessionContext payload) {
        super(context);

        Assert.notNull(payload);

        this.payload = payload;
    }

    /**
     * Returns the payload.
     *
     * @return the payload.
     */
    public ClientSessionContext getPayload() {
        return this.payload;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((ConnectionEventHandler3) handler).handle(this);
    }
}
