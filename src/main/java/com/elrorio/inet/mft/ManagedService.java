/*
 * Named service that is set up from a ServiceDescriptor through init and accepts submitted
 * descriptors, returning a descriptor or throwing MftException.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

public interface ManagedService {
    String getName();

    boolean init(ServiceDescriptor descriptor);

    ServiceDescriptor submit(EventContext context, String serviceName, ServiceDescriptor descriptor) throws MftException;
}
