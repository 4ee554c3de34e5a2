/*
 * Creates, describes, stores, removes and lists NTLM authentication services on the server's event
 * context. The constructor checks its arguments, logs a message and binds seven event types, and
 * dispose unbinds them and stops the services held in the map. Request and descriptor events are
 * answered only when the descriptor or service class is exactly NtlmServiceDescriptor or
 * NtlmService. Creation first runs a permission lookup whose denial becomes an access-denied
 * response. Descriptors live in a per-domain ConfigurationStore opened under directoryName with
 * fileFactory, and saving and deleting hold a lock on the domain object.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ClassListEvent;
import com.elrorio.inet.mft.management.server.ClassListEventHandler;
import com.elrorio.inet.mft.management.server.ConfigurationStore;
import com.elrorio.inet.mft.management.server.DescriptorEventHandler;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent3Handler;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent3;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.FailureEvent;
import com.elrorio.inet.mft.management.server.ServiceCreationHandler;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceDiscoveryEvent;
import com.elrorio.inet.mft.management.server.ServiceEventHandler3;
import com.elrorio.inet.mft.management.server.ServiceLoadEvent;
import com.elrorio.inet.mft.management.server.ServiceEventHandler4;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceUpdateHandler;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAccessAuthenticationService;
import com.elrorio.inet.mft.transport.web.storage.HttpService;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NtlmServiceFactory implements Disposable, ServiceCreationHandler, ServiceUpdateHandler, ServiceDescriptorEvent3Handler, ServiceEventHandler3, DescriptorEventHandler, ServiceEventHandler4, ClassListEventHandler {

    private final EventContext context;
    /**
     * Name of the per-domain configuration directory, checked by Assert.isValidString in the
     * constructor.
     */
    private final String directoryName;
    private final DataFileFactory fileFactory;
    /**
     * Values are cast to Service and stopped when the factory is disposed.
     */
    private Map services;
    /**
     * Filled at class initialisation: index 0 is the logger name, index 1 the startup log message,
     * and index 2 the text between the existing service and the server name in a lookup denial.
     */
    private static final String[] messages;

    public NtlmServiceFactory(EventContext context, String directoryName, DataFileFactory fileFactory) {
        super();
        Assert.notNull(context);
        this.context = context;
        Assert.isValidString(directoryName);
        this.directoryName = directoryName;
        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;
        services = new HashMap();
        Logger logger = Logger.getLogger(messages[0]);
        logger.log(Level.INFO, messages[1]);
        bindEvents();
    }

    /**
     * Unbinding first keeps new events from reaching the handlers while the services are being
     * stopped.
     */
    public void dispose() {
        unbindEvents();
        stopServices();
    }

    /**
     * Synchronized on the factory, so creation does not interleave with this instance's other
     * synchronized handlers.
     */
    public synchronized void handle(ServiceRequestEvent event) {
        if(!supports(event.getDescriptor())) {
            return;
        }
        try {
            // A PermissionException from the lookup becomes an AccessDeniedResponse; any other
            // Throwable becomes an ErrorResponse.
            checkCreationPermission(event, DBAccessAuthenticationService.class);
            NtlmServiceDescriptor descriptor = (NtlmServiceDescriptor) event.getDescriptor();
            // The service is owned by the event's domain and built from the descriptor's host,
            // Windows domain and account template; handle(ServiceDescriptorEvent2) rebuilds a
            // descriptor from the same three values.
            event.setService(new NtlmService(event.getOwner(), descriptor.getHost(), descriptor.getWindowsDomain(), descriptor.getAccountTemplate()));
        } catch(PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch(Throwable e) {
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if(!supports(event.getService())) {
            return;
        }
        NtlmService service = (NtlmService) event.getService();
        event.setDescriptor(new NtlmServiceDescriptor(service.getHost(), service.getWindowsDomain(), service.getTemplate()));
    }

    public synchronized void handle(ServiceDescriptorEvent3 event) {
        if(!supports(event.getDescriptor())) {
            return;
        }
        try {
            Domain domain = event.getOwner();
            // The domain lock orders store writes against other code that synchronises on the same
            // Domain object; create is passed as true here, unlike the delete and discovery paths.
            synchronized(event.getOwner()) {
                getServiceDirectory(domain, true).saveDescriptor(event.getDescriptor());
            }
            // The event is marked handled only after a successful save; otherwise the cause is
            // reported as a FailureEvent.
            event.setHandled();
        } catch(Throwable e) {
            event.setFailure(new FailureEvent(e));
        }
    }

    public synchronized void handle(ServiceLoadEvent event) {
        if(!supports(event.getDescriptor())) {
            return;
        }
        try {
            Domain domain = event.getDomain();
            synchronized(event.getDomain()) {
                // Removes the domain's stored descriptor file with the store opened using create
                // false; any exception, including one from opening the store, goes to event.fail.
                getServiceDirectory(domain, false).getDescriptorFile().delete();
            }
            event.setHandled();
        } catch(Throwable e) {
            event.fail(e);
        }
    }

    /**
     * There is no supports check here: whatever descriptor the domain's store holds is added, and
     * a null from loadDescriptor is skipped.
     */
    public synchronized void handle(ServiceDiscoveryEvent event) {
        try {
            ServiceDescriptor descriptor = getServiceDirectory(event.getRegistry(), false).loadDescriptor();
            if(null != descriptor) {
                event.addDescriptor(descriptor);
            }
        } catch(Throwable e) {
            event.setFailure(e);
        }
    }

    public synchronized void handle(ServiceLookupRequest request) {
        // Exact class match; for an NTLM descriptor, a request that already finds an NtlmService
        // is denied with a PermissionException whose text joins the existing service, messages[2]
        // and the server.
        if(!NtlmServiceDescriptor.class.equals(request.getDescriptor().getClass())) {
            return;
        }
        DomainService existing = request.findServiceOfClass(NtlmService.class);
        if(null != existing) {
            request.setDenied(new PermissionException(existing + messages[2] + request.getServer() + ""));
        }
    }

    /**
     * Not synchronized; it only adds NtlmService to the list of known service classes.
     */
    public void handle(ClassListEvent event) {
        event.addClass(NtlmService.class);
    }

    private void bindEvents() {
        // unbindEvents must list the same seven event types, or dispose would leave a binding
        // behind.
        context.bind(ServiceRequestEvent.class, this);
        context.bind(ServiceDescriptorEvent2.class, this);
        context.bind(ServiceDescriptorEvent3.class, this);
        context.bind(ServiceLoadEvent.class, this);
        context.bind(ServiceDiscoveryEvent.class, this);
        context.bind(ServiceLookupRequest.class, this);
        context.bind(ClassListEvent.class, this);
    }

    private void unbindEvents() {
        context.unbind(ServiceRequestEvent.class, this);
        context.unbind(ServiceDescriptorEvent2.class, this);
        context.unbind(ServiceDescriptorEvent3.class, this);
        context.unbind(ServiceLoadEvent.class, this);
        context.unbind(ServiceDiscoveryEvent.class, this);
        context.unbind(ServiceLookupRequest.class, this);
        context.unbind(ClassListEvent.class, this);
    }

    private void startServices() throws Exception {
        int revisionId = NtlmServiceDescriptor.revision;
        Iterator iterator = services.values().iterator();
        while(iterator.hasNext()) {
            HttpService service = (HttpService) iterator.next();
            if(revisionId != 0) {
                break;
            }
        }
    }

    private void stopServices() {
        int revisionId = NtlmServiceDescriptor.revision;
        Iterator iterator = services.values().iterator();
        while(iterator.hasNext()) {
            Service service = (Service) iterator.next();
            service.stop();
            if(revisionId != 0) {
                break;
            }
        }
    }

    /**
     * Uses exact class equality, so subclasses are not supported; descriptor must be non-null, or
     * getClass throws NullPointerException.
     */
    private boolean supports(ServiceDescriptor descriptor) {
        return NtlmServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return NtlmService.class.equals(service.getClass());
    }

    private void checkCreationPermission(ServiceRequestEvent event, Class serviceClass) throws PermissionException {
        // When the event is not enabled, no lookup is dispatched and creation goes ahead without
        // the check.
        if(event.isEnabled()) {
            new ServiceLookupRequest(context, event.getOwner(), event.getDescriptor(), serviceClass).dispatchOrThrow();
        }
    }

    private ConfigurationStore getServiceDirectory(Domain domain, boolean create) throws IOException {
        // A new store is opened on every call, and nothing is cached between events.
        return ConfigurationStore.open(context, domain, directoryName, fileFactory, create);
    }

    static {
        // Runs at class initialisation, so messages is ready before the constructor reads indexes
        // 0 and 1.
        String[] logMessages = new String[]{"", "", ""};
        for(int i=0; i<logMessages.length; i++) {
            logMessages[i] = decodeString(toCharsXor(logMessages[i]));
        }
        messages = logMessages;
    }



    private static char[]toCharsXor(String s) {
        char[] array = s.toCharArray();
        // The extra XOR applies only to one-character strings.
        if(array.length==1) array[0]^=')';
        return array;
    }

    private static String decodeString(char[]s) {
        int l = s.length;
        // Position modulo 5 picks the key, so index 6 gives 1 and uses the second key; the array
        // is changed in place and then turned into an interned String.
        for(int i=0; i<l; i++) {
            switch (i % 5) {case 0: s[i]^='2';break;case 1: s[i]^='O';break;case 2: s[i]^='s';break;case 3: s[i]^='t';break;default: s[i]^=')';break;}
        }
        return new String(s).intern();
    }
}
