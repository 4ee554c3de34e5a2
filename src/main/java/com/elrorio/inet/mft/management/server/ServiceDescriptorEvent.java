package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Domain event carrying a {@link ServiceDescriptor}
 */
public class ServiceDescriptorEvent extends AbstractDomainEvent {
    private final ServiceDescriptor descriptor;

    /**
     * Constructs instance
     *
     * @param domain     {@link Domain} of this event
     * @param descriptor {@link ServiceDescriptor} to be processed
     */
    public ServiceDescriptorEvent(Domain domain, ServiceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /**
     * Gets {@link ServiceDescriptor} content
     *
     * @return The {@link ServiceDescriptor} field content
     */
    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseEventHandler) handler).onResponse(this);
    }
}
