/*
 * Event that carries a non-null Domain payload. dispatch delivers the event to each bound handler,
 * and each handler must be a QuotaEventHandler.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SessionStateEvent extends AbstractEvent {

    private final Domain payload;

    public SessionStateEvent(EventContext context, Domain payload) {
        super(context);
        Assert.notNull(payload);
        this.payload = payload;
    }

    public Domain getPayload() {
        return payload;
    }

    /**
     * Unlike the permission requests, no denial check or result follows, so a handler cannot veto
     * the event.
     */
    public void dispatch() {
        iterateHandlers();
    }

    /**
     * Binding any handler that is not a QuotaEventHandler ends in ClassCastException during
     * dispatch.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((QuotaEventHandler) handler).handle(this);
    }

}
