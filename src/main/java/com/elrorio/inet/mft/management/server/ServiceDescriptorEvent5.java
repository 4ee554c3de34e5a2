/*
 * Domain event carrying one service descriptor. On dispatch, each handler is cast to
 * ServiceDescriptorEvent5Handler and given the event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorEvent5 extends AbstractDomainEvent {

    private final ServiceDescriptor descriptor;

    public ServiceDescriptorEvent5(Domain domain, ServiceDescriptor descriptor) {
        super(domain);
        // The null check means getDescriptor never returns null.
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServiceDescriptorEvent5Handler) handler).handle(this);
    }
}
