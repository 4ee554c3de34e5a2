package com.elrorio.inet.mft.common;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.service.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the services that run in a domain.
 */
public final class ServicesEvent extends AbstractEvent {

    private final List<Service> services = new ArrayList<Service>();

    public ServicesEvent(EventContext context) {
        super(context);
    }

    public void addService(Service service) {
        services.add(service);
    }

    public Service[] getServices() {
        return services.toArray(new Service[services.size()]);
    }

    /**
     * @return the first service that is an instance of the class, or <code>null</code>
     */
    public Service getService(Class serviceClass) {
        for (Service service : services) {
            if (serviceClass.isInstance(service)) return service;
        }
        return null;
    }

    /**
     * @return the services that are instances of one of the classes
     */
    public Service[] getServicesOfClasses(Class[] classes) {
        List<Service> result = new ArrayList<Service>();
        for (Service service : services) {
            for (Class serviceClass : classes) {
                if (serviceClass.isInstance(service)) {
                    result.add(service);
                    break;
                }
            }
        }
        return result.toArray(new Service[result.size()]);
    }

    public ServicesEvent dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ServicesHandler) handler).handle(this);
    }
}
