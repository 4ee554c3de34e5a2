/*
 * Domain event asking a handler to add the resource described by a non-null ResourceDescriptor.
 * fire runs the bound handlers and fails unless one of them marked the request handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainContextEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public final class AddResourceRequest extends AbstractDomainContextEvent {
    private final ResourceDescriptor resourceDescriptor;

    public AddResourceRequest(Domain domain, ResourceDescriptor resourceDescriptor) {
        super(domain);
        Assert.notNull(resourceDescriptor);
        this.resourceDescriptor = resourceDescriptor;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return this.resourceDescriptor;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    @Override
    public boolean isHandled() {
        return super.isHandled();
    }

    /**
     * Returns this so callers can chain. HandleException from assertHandled propagates when no
     * handler accepted the request.
     */
    public AddResourceRequest fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    /**
     * Handlers bound for this event must implement AddResourceRequest$Handler or this cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((AddResourceRequest$Handler)handler).handle(this);
    }
}
