package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourcePool;

public final class GetResourcePoolRequest extends AbstractDomainEvent2 {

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

    @Override
    protected void accept(EventHandler abstractHandler) {
        ((GetResourcePoolRequest.Handler) abstractHandler).handle(this);
    }
}
