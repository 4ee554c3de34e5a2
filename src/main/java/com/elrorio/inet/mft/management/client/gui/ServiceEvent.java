/*
 * Carries a service name and descriptor through the event handlers and brings back a
 * ServiceDescriptorHolder as the answer. A handler answers by calling setResponse, which also
 * marks the event as handled. dispatch runs the handlers, asserts that one of them answered, and
 * returns the event so the caller can read the response.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServiceEvent extends AbstractEvent
{

    //~ Instance fields ----------------------------------------------------------------------------------------------------------------------------

    private final String serviceName;
    private final ServiceDescriptor descriptor;
    /**
     * Null until a handler answers, since setResponse rejects null.
     */
    private ServiceDescriptorHolder response;

    //~ Constructors -------------------------------------------------------------------------------------------------------------------------

    public ServiceEvent(EventContext context, String serviceName, ServiceDescriptor descriptor) {
        super(context);
        // Both values are checked for null before being stored, so the getters never return null.
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    //~ Methods ------------------------------------------------------------------------------------------------------------------------------

    /**
     * Gets serviceName
     *
     * @return value of serviceName
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Gets descriptor
     *
     * @return value of descriptor
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    // ~ Instance methods

    public ServiceDescriptorHolder getResponse() {
        return response;
    }

    public void setResponse(ServiceDescriptorHolder response) {
        Assert.notNull(response);
        this.response = response;
        // Marking the event handled here is what lets the assertion in dispatch pass.
        setHandled();
    }

    public ServiceEvent dispatch() {
        iterateHandlers();
        // Fails when no handler called setResponse during the iteration.
        assertHandled();
        return this;
    }

    /**
     * Every handler reached here is cast to ResourceEventHandler, so a handler of any other type
     * fails with a ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventhandler)
    {
        ((ResourceEventHandler)eventhandler).handle(this);
    }
}
