/*
 * Event that asks handlers for the resource descriptors of a domain. A handler answers through
 * setDescriptors, which marks the event handled. fire then asserts that this happened, so an
 * unanswered request fails instead of returning.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainContextEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

public class GetResourcesRequest extends AbstractDomainContextEvent {

    private ResourceDescriptor[] descriptors;

    public GetResourcesRequest(Domain domain) {
        super(domain);
    }

    public ResourceDescriptor[] getDescriptors() {
        // Never returns null: when no descriptors were set, or null was set, a new empty array is
        // returned on each call.
        return (descriptors != null) ? descriptors : new ResourceDescriptor[0];
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        this.descriptors = descriptors;
        setHandled();
    }

    public GetResourcesRequest fire() throws HandleException {
        iterateHandlers();
        // This check runs after all handlers, so a single setDescriptors call from any of them is
        // enough.
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler abstractHandler) {
        ((GetResourcesRequest$Handler) abstractHandler).handle(this);
    }
}
