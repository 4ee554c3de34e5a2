/*
 * Base for service factories that keep per-domain service descriptors and configurations in a
 * ConfigurationStore opened with this factory's serviceName and dataFileFactory. The descriptor
 * save, delete and discovery handlers each open the domain's store through openStore and then
 * either mark the event handled or record the failure on it. Subclasses choose which descriptors
 * they own through supports. bindEvents registers this object for six event types and must run
 * before any of those events can reach it. The configuration helpers prefer the event's own
 * configuration, then the stored one, then a default supplied by the caller.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.ServicesEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractServiceFactory extends ManagerService implements ServiceCreationHandler, ServiceUpdateHandler, ServiceDescriptorEvent3Handler, ServiceEventHandler3, DescriptorEventHandler, ServiceEventHandler4 {

    public static int instanceCount;
    /**
     * Text built once at class load by decodeString. Index 2 names the logger, index 0 goes into
     * the permission-denial message, and the other indexes are warning log messages.
     */
    private static final String[] decodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };


    /**
     * Both checks happen before anything is stored, and openStore uses both fields on every store
     * access. A blank name or a null factory therefore fails here rather than at the first event.
     */
    protected AbstractServiceFactory(EventContext eventContext, String serviceName, DataFileFactory dataFileFactory) {
        super(eventContext);

        Assert.isValidString(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
        logger = Logger.getLogger(decodedStrings[2]);
    }


    /**
     * Saves the event's descriptor to the owner domain's store, opened writable. Descriptors that
     * supports rejects are left untouched for other handlers. The nested lock on the domain
     * serialises this write with any other code that locks the same domain object. Any failure is
     * logged and attached to the event as a FailureEvent instead of being thrown.
     */
    public synchronized void handle(ServiceDescriptorEvent3 servicesDescriptorEvent) {
        if (!supports(servicesDescriptorEvent.getDescriptor())) {
            return;
        }

        try {
            Domain domain = servicesDescriptorEvent.getOwner();

            synchronized (servicesDescriptorEvent.getOwner()) {
                openStore(domain, true).saveDescriptor(servicesDescriptorEvent.getDescriptor());
            }

            servicesDescriptorEvent.setHandled();
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, decodedStrings[5], throwable);
            servicesDescriptorEvent.setFailure(new FailureEvent(throwable));
        }
    }


    /**
     * For supported descriptors, deletes the descriptor file from the domain's store and marks the
     * event handled. The store is opened without write access because only the file handle is
     * used. Failures are logged and passed to the event through fail.
     */
    public synchronized void handle(ServiceLoadEvent servicesLoadEvent) {
        if (!supports(servicesLoadEvent.getDescriptor())) {
            return;
        }

        try {
            Domain domain = servicesLoadEvent.getDomain();

            synchronized (servicesLoadEvent.getDomain()) {
                openStore(domain, false).getDescriptorFile().delete();
            }

            servicesLoadEvent.setHandled();
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, decodedStrings[3], throwable);
            servicesLoadEvent.fail(throwable);
        }
    }


    /**
     * Unlike the other handlers there is no supports check, so this factory adds its stored
     * descriptor whenever one exists. A null from loadDescriptor means nothing is stored, and
     * nothing is added. Failures are set on the event without being logged.
     */
    public synchronized void handle(ServiceDiscoveryEvent servicesDiscoveryEvent) {
        try {
            ServiceDescriptor descriptor = openStore(servicesDiscoveryEvent.getRegistry(), false).loadDescriptor();
            if (descriptor != null) {
                servicesDiscoveryEvent.addDescriptor(descriptor);
            }
        } catch (Throwable throwable) {
            servicesDiscoveryEvent.setFailure(throwable);
        }
    }


    /**
     * Returns true for descriptors this factory owns. It gates the save and delete handlers above,
     * but not discovery.
     */
    protected abstract boolean supports(ServiceDescriptor serviceDescriptor);

    protected void bindEvents() {
        context.bind(ServiceRequestEvent.class, this);
        context.bind(ServiceDescriptorEvent2.class, this);
        context.bind(ServiceDescriptorEvent3.class, this);
        context.bind(ServiceLoadEvent.class, this);
        context.bind(ServiceDiscoveryEvent.class, this);
        context.bind(ServiceLookupRequest.class, this);
    }


    /**
     * Writes the configuration that the event carries for serviceClass into the owner's store.
     * When the event has none for that class, nothing is written and no failure is set. Store
     * errors are logged and set on the event.
     */
    protected void applyConfiguration(ConfigurationEvent configurationEvent, Class serviceClass) {
        Configuration configuration = configurationEvent.findConfiguration(serviceClass);
        if (configuration == null) {
            return;
        }

        try {
            ConfigurationStore store = openStore(configurationEvent.getOwner(), true);
            store.saveConfiguration(configuration);
        } catch (Throwable ex) {
            logger.log(Level.WARNING, decodedStrings[1], ex);
            configurationEvent.setFailure(ex);
        }
    }


    /**
     * Returns the stored configuration when there is one. Otherwise it returns defaultConfig,
     * which also covers an exception while opening or loading (that exception is logged). For
     * example, an empty store with defaultConfig D gives D.
     */
    protected Configuration resolveConfiguration(Domain domain, Configuration defaultConfig) {
        try {
            ConfigurationStore store = openStore(domain, false);
            Configuration configuration = store.loadConfiguration();
            return (configuration != null) ? configuration : defaultConfig;
        } catch (Exception e) {
            logger.log(Level.WARNING, decodedStrings[4], e);
        }
        return defaultConfig;
    }


    /**
     * Resolution order: the event's own configuration for serviceClass first, then the owner's
     * stored configuration, then initialConfiguration.
     */
    protected Configuration resolveConfigurationFor(ServiceRequestEvent event, Class serviceClass, Configuration initialConfiguration) {
        Configuration configuration = event.findConfiguration(serviceClass);
        return (configuration != null) ? configuration : resolveConfiguration(event.getOwner(), initialConfiguration);
    }


    /**
     * Acts only when the request's descriptor class is exactly descriptorClass; equals means
     * subclasses do not match. If the request already finds a service of serviceClass, it is
     * denied with a PermissionException. The message joins the service, a fixed text and the
     * server.
     */
    protected void denyPermission(ServiceLookupRequest event, Class descriptorClass, Class serviceClass) {
        if (!descriptorClass.equals(event.getDescriptor().getClass())) {
            return;
        }
        DomainService service = event.findServiceOfClass(serviceClass);
        if (service != null) {
            // Concatenating with an empty string turns the server into text, and a null server
            // becomes "null" instead of throwing.
            String additionalInfo = event.getServer()
                    + "";
            event.setDenied(new PermissionException(service + decodedStrings[0] + additionalInfo));
        }
    }


    /**
     * Looks up the running service of serviceClass through a ServicesEvent and returns quietly
     * when there is none. Otherwise it obtains the service's descriptor through
     * ServiceDescriptorEvent2 and saves it writable. IO and handling errors propagate to the
     * caller.
     */
    protected void startService(Domain domain, Class serviceClass) throws IOException, HandleException {
        Service service = new ServicesEvent(domain).dispatch().getService(serviceClass);
        if (service == null) {
            return;
        }
        ServiceDescriptor descriptor = new ServiceDescriptorEvent2(context, domain, service).dispatch().getDescriptor();
        ConfigurationStore store = openStore(domain, true);
        store.saveDescriptor(descriptor);
    }


    /**
     * Every store access in this class goes through here. allowWrite is true only where data is
     * saved.
     */
    protected ConfigurationStore openStore(Domain domain, boolean allowWrite) throws IOException {
        return ConfigurationStore.open(context, domain, serviceName, dataFileFactory, allowWrite);
    }


    /**
     * Disabled requests skip the lookup entirely. An enabled request dispatches a
     * ServiceLookupRequest, and a denial such as the one set by denyPermission surfaces as
     * PermissionException.
     */
    protected void requestPermission(ServiceRequestEvent requestEvent, Class serviceClass) throws PermissionException {
        if (requestEvent.isEnabled()) {
            new ServiceLookupRequest(context, requestEvent.getOwner(), requestEvent.getDescriptor(), serviceClass).dispatchOrThrow();
        }
    }

    protected final String serviceName;
    protected final DataFileFactory dataFileFactory;
    protected final Logger logger;

    /**
     * Turns the literal into a mutable array. Only a single-character input gets an extra XOR with
     * 2; longer or empty inputs pass through unchanged.
     */
    private static char[] toXorChars(String xor) {
        char[] chars = xor.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5, so indexes 0, 5, 10 share
     * one key. The caller's array is modified, and the interned string is returned.
     */
    private static String decodeString(char[] obfuscated) {
        int length = obfuscated.length;
        char result[] = obfuscated;
        for (int element = 0; length > element; element++) {
            int salt = 2;
            switch (element % 5) {
                case 0:
                    salt = 117;
                    break;
                case 1:
                    salt = 101;
                    break;
                case 2:
                    salt = 75;
                    break;
                case 3:
                    salt = 47;
                    break;
                default:
                    salt = 2;
                    break;
            }
            result[element] = (char) (result[element] ^ salt);
        }
        return new String(result).intern();
    }
}
