/*
 * Abstract base that manages, per domain, the stored service descriptors and configurations of one
 * service type and answers management events about them. attach binds the factory-wide events. A
 * ServiceStateEvent then restores that domain's configuration and services and binds per-domain
 * events on the domain's own context, while a DomainDestroyedEvent stops the domain's services,
 * forgets them and unbinds. Subclasses choose which descriptors they serve through supported and,
 * as a ServiceFactory, create the instances that ServiceRequestEvent asks for. Nine of the twelve
 * handlers synchronize on the factory; the listing, start-request and stop-request handlers do
 * not.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.common.ServicesEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ServicesHandler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ProcessEventHandler;
import com.elrorio.inet.mft.management.server.DescriptorEventHandler;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceLoadEvent;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.mft.management.server.ServiceUpdateHandler;
import com.elrorio.inet.mft.management.server.ServiceCreationHandler;
import com.elrorio.inet.mft.management.server.ServiceEventHandler3;
import com.elrorio.inet.mft.management.server.ConfigurationEvent2;
import com.elrorio.inet.mft.management.server.DomainEventHandler;
import com.elrorio.inet.mft.management.server.ServiceDiscoveryEvent;
import com.elrorio.inet.mft.StatusEventHandler;
import com.elrorio.inet.mft.ProgressEventHandler;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.ServiceDescriptorStateRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base service factory implementation, taking care of configuration restore.
 */
public abstract class DomainServiceFactory implements ServiceFactory,
    DomainEventHandler, DomainDestroyedHandler, DescriptorEventHandler, ProcessEventHandler, ServiceUpdateHandler,
    ServiceEventHandler3, ServiceCreationHandler, DomainStartedHandler, DomainStoppedHandler, ServicesHandler, StatusEventHandler, ProgressEventHandler {

    // Constants
    protected static final String DESCRIPTOR_FILE;
    protected static final String CONFIGURATION_FILE;

    // Context
    protected final EventContext context;
    /**
     * Service type name, checked by Assert.isValidString. It is handed to both Services and
     * Configurations to scope their data.
     */
    protected final String type;

    // State
    protected final Services services;
    protected final Configurations configurations;
    protected final Logger logger;
    private static final String[] decodedStrings;

    static {
        // Both file names are static, so every instance stores descriptors and configurations
        // under the same names inside each service directory.
        DESCRIPTOR_FILE = decodeString(toXorCharArray(""));
        CONFIGURATION_FILE = decodeString(toXorCharArray(""));
        decodedStrings = new String[]{decodeString(toXorCharArray("")), decodeString(toXorCharArray("")), decodeString(toXorCharArray("")), decodeString(toXorCharArray(""))};
    }

    /**
     * createServices is overridable and runs from this constructor, so an override executes before
     * any subclass fields are initialised. It may rely only on its arguments and on type, which is
     * assigned just before it.
     */
    public DomainServiceFactory(
        EventContext context,
        String type,
        String directory,
        String service,
        DataFileFactory dataFileFactory) {
        boolean stopAfterFirst = Variables.stopAfterFirst;
        Assert.notNull(context);
        this.context = context;

        Assert.isValidString(type);
        this.type = type;

        services = createServices(directory, service, dataFileFactory);

        // Configurations use the same directory and service layout as the descriptors, differing
        // only in the file name.
        configurations = new Configurations(
            type,
            new ServiceFileFactory(directory, service, CONFIGURATION_FILE, dataFileFactory));
        logger = Logger.getLogger(decodedStrings[2]);
        if (stopAfterFirst) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * The per-domain handlers are bound before restoring, so they stay in place even if restore
     * throws. A failure is only logged as a warning; the domain remains bound but may have no
     * restored services.
     */
    public synchronized void handle(ServiceStateEvent event) {
        attachDomain(event.getPayload());

        Domain domain = event.getPayload();
        try {
            Configuration configuration = configurations.restore(
                domain,
                getDefaultConfiguration());

            services.restore(
                domain,
                this,
                configuration);
        } catch (Exception e) {
            logger.log(Level.WARNING,
                decodedStrings[1] +
                type +
                decodedStrings[0], e);
        }
    }

    /**
     * Running services are stopped before their configuration and descriptors are removed, and the
     * per-domain handlers are unbound last.
     */
    public synchronized void handle(DomainDestroyedEvent event) {
        Domain domain = event.getDomain();

        services.stop(domain);
        configurations.remove(domain);
        services.remove(domain);

        detachDomain(domain);
    }

    public synchronized void handle(ServiceDiscoveryEvent event) {
        boolean stopAfterFirst = Variables.stopAfterFirst;
        for (ServiceDescriptor descriptor : services
            .getDescriptors(event.getRegistry())) {
            event.addDescriptor(descriptor);

            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * A null result leaves the event untouched. getDefaultConfiguration returns null unless a
     * subclass overrides it.
     */
    public synchronized void handle(ConfigurationEvent2 event) {
        Configuration configuration = configurations.get(
            event.getDomain(), getDefaultConfiguration());

        if (configuration != null) {
            event.addConfiguration(configuration);
        }
    }

    /**
     * Only a descriptor that is found is set; a miss returns with the event unchanged.
     */
    public synchronized void handle(ServiceDescriptorEvent2 event) {
        ServiceDescriptor descriptor = services.find(
            event.getTargetContext(),
            event.getService());

        if (descriptor != null) {
            event.setDescriptor(descriptor);
        }
    }

    /**
     * Unsupported descriptors return without touching the event. For supported ones the service is
     * stopped before it is removed, and an exception from either step is passed to event.fail
     * instead of propagating.
     */
    public synchronized void handle(ServiceLoadEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (!supported(descriptor)) {
            return;
        }

        Domain domain = event.getDomain();
        try {
            services.stop(domain, descriptor);
            services.remove(domain, descriptor);
            event.setHandled();
        } catch (Exception e) {
            event.fail(e);
        }
    }

    /**
     * Get-or-create: an existing service for this owner and descriptor is reused. Otherwise create
     * builds one with the domain's configuration, which may be null, and registers it before it is
     * handed to the event. Any exception, including ServiceFactory$CreationException, becomes an
     * ErrorResponse on the event.
     */
    public synchronized void handle(ServiceRequestEvent event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (!supported(descriptor)) {
            return;
        }

        Domain domain = event.getOwner();
        try {
            Configuration configuration = configurations.get(
                domain, getDefaultConfiguration());

            Service service = services.find(domain, descriptor);
            if (service == null) {
                service = create(domain, descriptor, configuration);
                services.add(descriptor, service, domain);
            }
            event.setService(service);
        } catch (Exception e) {
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * If starting the domain's services throws, a warning is logged without the exception and the
     * domain's services are stopped again.
     */
    public synchronized void handle(DomainStartedEvent event) {
        try {
            services.start(event.getContext());
        } catch (Exception e) {
            logger.log(Level.WARNING, decodedStrings[3]);
            services.stop(event.getContext());
        }
    }

    public synchronized void handle(DomainStoppedEvent event) {
        services.stop(event.getContext());
    }

    public void handle(ServicesEvent event) {
        boolean stopAfterFirst = Variables.stopAfterFirst;
        for (Service service : services.getServices(event.getContext())) {
            event.addService(service);

            if (stopAfterFirst) {
                break;
            }
        }
    }

    /**
     * Acts only when this factory holds the descriptor in that domain; otherwise it returns and
     * the event is not marked handled. A start failure is stored on the event rather than thrown.
     */
    public void handle(ServiceDescriptorRequest event) {
        if (services.find(event.getContext(), event.getDescriptor()) == null) {
            return;
        }

        try {
            services.start(event.getContext(), event.getDescriptor());
            event.setHandled();
        } catch (Exception e) {
            event.setError(e);
        }
    }

    /**
     * Uses the same guard as the start request, but nothing marks the event as handled and stop is
     * not wrapped in a try block.
     */
    public void handle(ServiceDescriptorStateRequest event) {
        if (services.find(event.getContext(), event.getDescriptor()) == null) {
            return;
        }

        services.stop(event.getContext(), event.getDescriptor());
    }

    /**
     * Binds the seven factory-wide event types on the shared context. Per-domain events are bound
     * separately by attachDomain once a domain appears.
     */
    protected void attach() {
        context.bind(ServiceStateEvent.class, this);
        context.bind(DomainDestroyedEvent.class, this);
        context.bind(ServiceDiscoveryEvent.class, this);
        context.bind(ConfigurationEvent2.class, this);
        context.bind(ServiceDescriptorEvent2.class, this);
        context.bind(ServiceLoadEvent.class, this);
        context.bind(ServiceRequestEvent.class, this);
    }

    /**
     * Unbinds the same seven types that attach bound. Per-domain bindings are removed only through
     * detachDomain.
     */
    protected void detach() {
        boolean stopAfterFirst = Variables.stopAfterFirst;
        context.unbind(ServiceStateEvent.class, this);
        context.unbind(DomainDestroyedEvent.class, this);
        context.unbind(ServiceDiscoveryEvent.class, this);
        context.unbind(ConfigurationEvent2.class, this);
        context.unbind(ServiceDescriptorEvent2.class, this);
        context.unbind(ServiceLoadEvent.class, this);
        context.unbind(ServiceRequestEvent.class, this);
        if (AbstractEvent.toggled) {
            Variables.stopAfterFirst = !stopAfterFirst;
        }
    }

    /**
     * The parameter shadows the context field, so these bindings go onto the given domain's own
     * context. Each domain then routes its start, stop, listing and descriptor requests to this
     * factory.
     */
    protected void attachDomain(EventContext context) {
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(ServicesEvent.class, this);
        context.bind(ServiceDescriptorRequest.class, this);
        context.bind(ServiceDescriptorStateRequest.class, this);
    }

    /**
     * Must receive the same context that was passed to attachDomain; otherwise the bindings on
     * that domain remain.
     */
    protected void detachDomain(EventContext context) {
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(ServicesEvent.class, this);
        context.unbind(ServiceDescriptorRequest.class, this);
        context.unbind(ServiceDescriptorStateRequest.class, this);
    }

    /**
     * Decides which descriptors this factory loads and serves. ServiceLoadEvent and
     * ServiceRequestEvent return early for any descriptor where it is false.
     */
    protected abstract boolean supported(ServiceDescriptor descriptor);

    /**
     * Subclass hook. By default it keeps descriptors in DESCRIPTOR_FILE under each service
     * directory through a ServiceFileFactory. It is called from the constructor after type is set.
     */
    protected Services createServices(
        String directory,
        String service,
        DataFileFactory dataFileFactory) {
        return new Services(
            type,
            new ServiceFileFactory(
                directory,
                service,
                DESCRIPTOR_FILE,
                dataFileFactory),
            true);
    }

    /**
     * Fallback passed to configurations on both restore and lookup; it is null unless a subclass
     * overrides it.
     */
    protected Configuration getDefaultConfiguration() {
        return null;
    }

    // static init
    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    private static char[] toXorCharArray(String value) {
        char[] r = value.toCharArray();
        if (r.length == 1) {
            r[0] ^= 53;
        }
        return r;
    }
    @SuppressWarnings({"ForLoopReplaceableByForEach"})
    private static String decodeString(char[] strChars) {
        for (int i = 0, strCharsLength = strChars.length; i < strCharsLength; i++) {
            strChars[i] ^= DomainServiceFactory.xorNextValue(i);
        }
        return new String(strChars).intern();
    }
    private static int xorNextValue(int i) {
        switch (i % 5) {
            case 0: return 122;
            case 1: return 52;
            case 2: return 107;
            case 3: return 15;
            default: return 53;
        }
    }

}
