/*
 * Asks ServiceUpdateHandler instances to describe a given service. dispatch walks the handlers,
 * and a handler that recognises the service calls setDescriptor, which stores the result and marks
 * the event handled. assertHandled then runs before the event is returned. Both the target context
 * and the service must be supplied at construction; the descriptor starts out null.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

public class ServiceDescriptorEvent2 extends AbstractEvent {

    private final EventContext targetContext;
    private final Service service;

    private ServiceDescriptor descriptor;
    public static boolean flag;

    public ServiceDescriptorEvent2(EventContext context, EventContext targetContext, Service service) {
        super(context);

        Assert.notNull(targetContext);
        this.targetContext = targetContext;

        Assert.notNull(service);
        this.service = service;
    }

    public EventContext getTargetContext() {
        return targetContext;
    }

    public Service getService() {
        return service;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(final ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        // Marking the event handled here is the only step in this class that does so; the
        // descriptor stays null if no handler calls setDescriptor.
        setHandled();
    }

    /**
     * Returns this so the caller can read getDescriptor straight after dispatch.
     */
    public ServiceDescriptorEvent2 dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceUpdateHandler) handler).handle(this);
    }
}
