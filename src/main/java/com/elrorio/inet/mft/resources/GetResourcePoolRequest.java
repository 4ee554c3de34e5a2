/*
 * Event that asks handlers for the resource pool of an event context. A handler answers through
 * setPool, which also marks the event handled. fire runs the handlers and returns the same event
 * without checking that anyone answered, so getPool may return null.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainContextEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourcePool;

public final class GetResourcePoolRequest extends AbstractDomainContextEvent {

    private ResourcePool pool;

    public GetResourcePoolRequest(EventContext eventContext) {
        super(eventContext);
    }

    public ResourcePool getPool() {
        return pool;
    }

    public void setPool(ResourcePool pool) {
        this.pool = pool;
        setHandled();
    }

    public GetResourcePoolRequest fire() throws HandleException {
        iterateHandlers();
        return this;
    }

    /**
     * Every registered handler must implement GetResourcePoolRequest$Handler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler abstractHandler) {
        ((GetResourcePoolRequest$Handler) abstractHandler).handle(this);
    }
}
