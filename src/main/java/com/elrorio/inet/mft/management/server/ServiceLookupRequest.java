/*
 * Permission request that asks handlers whether a descriptor and service class may be used on a
 * domain, and gives them existing services to decide with. The constructor takes the required
 * services of its own domain. Through a DomainsQueryEvent, it also gathers the required services
 * of every domain that query returns. dispatchOrThrow runs the ServiceEventHandler4 handlers and
 * then turns a denial into a PermissionException. The find and copy methods search these
 * collections by class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainsQueryEvent;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.service.Service;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ServiceLookupRequest extends PermissionRequest {

    //
    // fields
    //

    private final Domain server;
    private final Service[] services;
    private final Collection<Service> allServices;
    private final ServiceDescriptor descriptor;
    private final Class serviceClass;

    //
    // ctor
    //

    public ServiceLookupRequest(EventContext context,
                                Domain server,
                                ServiceDescriptor descriptor,
                                Class serviceClass) {
        super(context);
        Assert.notNull(server);
        this.server = server;
        // The array is fetched once here; findServiceOfClass searches it rather than querying the
        // domain again.
        services = this.server.dispatchRequired();
        // collectServices runs before descriptor and serviceClass are checked, so the domains
        // query is dispatched even when a later assertion rejects the arguments.
        allServices = collectServices();
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        Assert.notNull(serviceClass);
        this.serviceClass = serviceClass;
    }

    //
    // getters and setters
    //

    public Domain getServer() {
        return server;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public Class getServiceClass() {
        return serviceClass;
    }

    //
    // business methods
    //

    public DomainService findServiceOfClass(Class serviceClass) {
        // Searches only this request's domain, matching with an Instance predicate for the given
        // class, and casts the result to DomainService.
        return (DomainService) Algorithms.find(services, new Instance(serviceClass));
    }

    public DomainService findCollectedService(Class serviceClass) {
        // Same search, but across the services of all domains gathered at construction.
        return (DomainService) Algorithms.find(allServices, new Instance(serviceClass));
    }

    public Collection<Service> copyServicesOfClass(Class serviceClass) {
        // Returns all matching services from every domain instead of a single one.
        return Algorithms.copyIf(allServices, new Instance(serviceClass));
    }

    public ServiceLookupRequest dispatchOrThrow() throws PermissionException {
        // Every handler runs before the denial check; the request is returned for chaining.
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ServiceEventHandler4)eventHandler).handle(this);
    }

    //
    // implementation methods
    //

    private Collection<Service> collectServices() {
        List result = CollectionTools.newLinkedList();
        DomainsQueryEvent domainsQuery = new DomainsQueryEvent(context);
        // Each domain's required services are appended to one linked list in query order. A
        // service reported by several domains appears several times.
        for (Domain domain : domainsQuery.dispatch().getDomains()) {
            result.addAll(Arrays.asList(domain.dispatchRequired()));
        }
        return result;
    }
}
