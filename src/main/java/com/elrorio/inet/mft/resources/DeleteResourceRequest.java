/*
 * Domain event asking a handler to remove the resource with a given name. The name must pass
 * Assert.isValidString, and fire fails through assertHandled if no handler marks the request
 * handled.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainContextEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class DeleteResourceRequest extends AbstractDomainContextEvent {
    private final String resourceName;

    public DeleteResourceRequest(Domain domain, String resourceName) {
        super(domain);
        Assert.isValidString(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return this.resourceName;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public DeleteResourceRequest fire() throws HandleException {
        this.iterateHandlers();
        this.assertHandled();
        return this;
    }

    /**
     * Handlers bound for this event must implement DeleteResourceRequest$Handler or the cast
     * fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteResourceRequest$Handler)handler).handle(this);
    }
}
