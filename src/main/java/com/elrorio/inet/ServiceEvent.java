/*
 * An event wrapping a non-null NamedEvent target. It is delivered to ExchangeEventHandler handlers
 * by fire, which runs the handlers and then asserts that the event was handled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ServiceEvent extends AbstractHandledEvent {
    private final NamedEvent target;

    public ServiceEvent(ClientSessionContext context, NamedEvent target) {
        super(context);
        Assert.notNull(target);
        this.target = target;
    }

    public NamedEvent getTarget() {
        return target;
    }

    /**
     * This override exposes setHandled publicly so that handlers can mark the event.
     */
    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * Runs iterateHandlers before assertHandled, and any HandleException propagates to the caller.
     * It returns this so the call can be chained.
     */
    public ServiceEvent fire() throws HandleException  {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ExchangeEventHandler)handler).handle(this);
    }
}
