/*
 * Event carrying a Domain, checked non-null at construction, to its bound handlers. fire runs the
 * base class iteration. accept casts each handler to ServiceEventHandler5 without a check and
 * calls its handle with this event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceStateEvent2 extends AbstractEvent {

    private final Domain payload;

    public ServiceStateEvent2(EventContext context, Domain payload) {
        super(context);

        Assert.notNull(payload);
        this.payload = payload;
    }

    public Domain getPayload() {
        return payload;
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ServiceEventHandler5) eventHandler).handle(this);
    }
}
