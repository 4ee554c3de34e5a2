/*
 * Starts the services for one domain. For each non-null descriptor it requests the service through
 * ServiceRequestEvent and then records the descriptor with ServiceDescriptorEvent3. Started
 * services are kept in a list exposed by getServices. If recording fails, that service is stopped
 * and the error rethrown, while services started earlier stay running and listed.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

import com.elrorio.util.event.AbstractEvent;
public class ServiceStarter {

    public ServiceStarter(EventContext context, Domain domain) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domain);
        this.session = domain;
        services = new ArrayList();
    }


    public Domain getSession() {
        return session;
    }


    /**
     * Returns the live list, not a copy. Each startServices call clears it first.
     */
    public List getServices() {
        return services;
    }


    /**
     * The same configT array goes with every request. An ErrorResponse from requesting a service
     * propagates immediately, with no service to stop.
     */
    public void startServices(ServiceDescriptor serviceDesc[], Configuration configT[]) throws ErrorResponse, FailureEvent {
        boolean flag = AbstractEvent.toggled;
        services.clear();
        ServiceDescriptor descriptorArray[] = serviceDesc;
        int length = descriptorArray.length;
        for (int i = 0; i < length; i++) {
            ServiceDescriptor descriptor = descriptorArray[i];
            if (descriptor != null) {
                Service service = (new ServiceRequestEvent(context, session, descriptor, configT, true)).complete().getService();
                try {
                    (new ServiceDescriptorEvent3(context, session, descriptor)).complete();
                    services.add(service);
                } catch (FailureEvent error) {
                    // Stops only the service whose descriptor could not be recorded, so no
                    // unrecorded service is left running.
                    service.stop();
                    throw error;
                }
            }
            if (flag)
                break;
        }
    }

    private final EventContext context;
    private final Domain session;
    private final List services;
}
