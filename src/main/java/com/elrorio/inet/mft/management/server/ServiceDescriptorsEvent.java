package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Domain event carrying an array of {@link ServiceDescriptor}s
 */
public class ServiceDescriptorsEvent extends AbstractDomainEvent {

    private final ServiceDescriptor[] descriptors;

    /**
     * Constructs instance
     *
     * @param domain      {@link Domain} of this event
     * @param descriptors array of descriptors
     */
    public ServiceDescriptorsEvent(Domain domain, ServiceDescriptor[] descriptors) {
        super(domain);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    /**
     * Gets referenced {@link ServiceDescriptor}s
     *
     * @return stored array value
     */
    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServicesEventHandler) handler).onConfigChange(this);
    }
}
