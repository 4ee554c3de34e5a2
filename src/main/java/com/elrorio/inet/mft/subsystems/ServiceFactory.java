/*
 * Single-method contract for building a Service for an event context from a descriptor and
 * configuration. DomainServiceFactory calls it when a requested service does not exist yet.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

/**
 * Factory for the service objects.
 */
public interface ServiceFactory {

    public Service create(
        EventContext context,
        ServiceDescriptor serviceDescriptor,
        Configuration configuration) throws ServiceFactory$CreationException;

}
