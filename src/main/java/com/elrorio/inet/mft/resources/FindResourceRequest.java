/*
 * Event that looks up a resource descriptor by name, with a handler answering through
 * setResourceDescriptor. Unlike the add and delete requests, fire does not assert that the request
 * was handled. Callers must therefore check getResourceDescriptor for null when no handler knew
 * the name.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainContextEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public final class FindResourceRequest extends AbstractDomainContextEvent {
    private final String resourceName;
    private ResourceDescriptor resourceDescriptor;

    public FindResourceRequest(EventContext context, String resourceName) {
        super(context);
        Assert.isValidString(resourceName);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return this.resourceName;
    }

    public ResourceDescriptor getResourceDescriptor() {
        return this.resourceDescriptor;
    }

    /**
     * Null is accepted and still marks the request handled, so a handler can answer explicitly
     * that nothing was found.
     */
    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        this.resourceDescriptor = resourceDescriptor;
        this.setHandled();
    }

    public FindResourceRequest fire() {
        this.iterateHandlers();
        return this;
    }

    /**
     * Handlers bound for this event must implement FindResourceRequest$Handler or the cast fails.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((FindResourceRequest$Handler)handler).handle(this);
    }
}
