/*
 * Domain event that pairs a service descriptor with its log configuration, both required non-null.
 * accept hands the event to each handler it reaches, cast to LogConfigurationEventHandler.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LogConfigurationEvent extends AbstractDomainEvent {

    private final ServiceDescriptor serviceDescriptor;
    private final LogConfiguration logConfiguration;

    public LogConfigurationEvent(Domain domain, ServiceDescriptor serviceDescriptor, LogConfiguration logConfiguration) {
        super(domain);

        Assert.notNull(serviceDescriptor);
        this.serviceDescriptor = serviceDescriptor;

        Assert.notNull(logConfiguration);
        this.logConfiguration = logConfiguration;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return serviceDescriptor;
    }

    public LogConfiguration getLogConfiguration() {
        return logConfiguration;
    }

    /**
     * A handler bound for this event that is not a LogConfigurationEventHandler makes this cast
     * throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((LogConfigurationEventHandler) handler).handle(this);
    }

}
