package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.SetRestrictionServicesTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

/** Sends the restriction services (limits) of a domain to the server. */
final class ServiceDescriptorTask extends ManagementLongTask {

    public ServiceDescriptorTask(EventContext context, String domainName, ServiceDescriptor[] services) {
        super(context, "", new SetRestrictionServicesTask(context, domainName, services));
    }

    public void execute6() throws Throwable {
        start();
        assertSuccess();
    }
}
