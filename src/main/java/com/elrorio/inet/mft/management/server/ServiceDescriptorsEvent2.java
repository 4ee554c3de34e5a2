/*
 * Domain-scoped event that carries arrays of service descriptors and configurations to
 * ServiceDescriptorsEventHandler instances through handleDescriptorEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ServiceDescriptorsEvent2 extends AbstractDomainEvent {

    private final ServiceDescriptor[] services;
    private final Configuration[] configurations;

    public ServiceDescriptorsEvent2(
            final com.elrorio.inet.mft.common.Domain domain,
            final ServiceDescriptor[] services,
            final Configuration[] configurations) {

        super(domain);

        // Both arrays must be present but may be empty. They are stored and returned without
        // copying, so the caller and every handler share the same arrays.
        Assert.notNull(services);
        this.services = services;

        Assert.notNull(configurations);
        this.configurations = configurations;

    }

    public ServiceDescriptor[] getServices() {
        return services;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    /**
     * Every handler bound for this event must implement ServiceDescriptorsEventHandler, or the
     * cast throws ClassCastException.
     */
    protected void accept(final EventHandler handler) {
        ((ServiceDescriptorsEventHandler) handler).handleDescriptorEvent(this);
    }
}
