/*
 * Creates, describes and advertises DBAuthenticationService instances for the management event
 * system. A ServiceRequestEvent whose descriptor is exactly DBAuthenticationServiceDescriptor is
 * checked for permission and turned into a new service, and failures are reported on the event
 * rather than thrown. A ServiceDescriptorEvent2 for such a service is answered with a descriptor
 * rebuilt from its getters. Lookup requests go to denyPermission, and class-list events get the
 * service class added. Each handler is synchronized on the factory instance.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ClassListEvent;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.ClassListEventHandler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class DBAuthenticationServiceFactory extends AbstractServiceFactory implements ClassListEventHandler {

    /**
     * Key cycled by decodeString; it must stay declared above logMessage, whose initializer uses
     * it.
     */
    private static final char[] xorChars = new char[]{80, 99, 58, 1, 97};

    private static final String logMessage = decodeString(toXorChars("")); //$NON-NLS-1$

    public DBAuthenticationServiceFactory(EventContext context, String resourceName, DataFileFactory dataFileFactory) {
        super(context, resourceName, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent createServiceEvent) {
        // Descriptors of any other class, including subclasses, are ignored so that other
        // factories can answer the same event.
        if (!supports(createServiceEvent.getDescriptor())) {
            return;
        }
        try {
            // Checked before the descriptor is cast or any connection pool is built, so a refused
            // caller causes no side effects.
            requestPermission(createServiceEvent,
                    DBAuthenticationService.class);
            DBAuthenticationServiceDescriptor descriptor =
                    (DBAuthenticationServiceDescriptor) createServiceEvent.getDescriptor();

            // The event's owner becomes the service's EventContext, so the new service binds its
            // AccountRequest handler there.
            DBAuthenticationService dbAuthenticationService =
                    new DBAuthenticationService(
                            createServiceEvent.getOwner(),
                            descriptor.getUrl(),
                            descriptor.getUsername(),
                            descriptor.getPassword(),
                            descriptor.getSql(),
                            descriptor.getStatementType(),
                            descriptor.getAccountTemplate(),
                            descriptor.getHasher()
                    );
            createServiceEvent.setService(dbAuthenticationService);
        } catch (PermissionException e) {
            // A permission failure becomes an access-denied response with no log entry. Any other
            // Throwable, including an Assert failure in the service constructor, is logged as a
            // warning and returned as an error response.
            createServiceEvent.setFailure(new AccessDeniedResponse());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, logMessage, throwable);
            createServiceEvent.setFailure(new ErrorResponse(throwable));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 describeServiceEvent) {
        if (!supports(describeServiceEvent.getService())) {
            return;
        }
        DBAuthenticationService dbAuthenticationService = (DBAuthenticationService) describeServiceEvent.getService();
        // The descriptor constructor takes the template before the hasher and the statement type
        // last, which differs from the service constructor's order. The hasher is stored only as
        // its class name, or null when no hasher is set.
        describeServiceEvent
                .setDescriptor(new DBAuthenticationServiceDescriptor(
                        dbAuthenticationService.getUri(),
                        dbAuthenticationService.getUsername(),
                        dbAuthenticationService.getPassword(),
                        dbAuthenticationService.getSqlPattern(),
                        dbAuthenticationService.getTemplate(),
                        dbAuthenticationService.getHasher() != null ?
                                dbAuthenticationService.getHasher().getClass().getName() : null,
                        dbAuthenticationService.getStatementType()
                ));
    }

    public synchronized void handle(ServiceLookupRequest registryEvent) {
        // Passes lookups for this descriptor and service type to the base class's denyPermission.
        denyPermission(registryEvent,
                DBAuthenticationServiceDescriptor.class,
                DBAuthenticationService.class);
    }

    public synchronized void handle(ClassListEvent describeService) {
        describeService.addClass(DBAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the class-list binding on top of whatever the superclass binds.
        context.bind(ClassListEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return DBAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean supports(Service service) {
        // An exact class match, like the descriptor check, so subclasses of the service are not
        // described here.
        return DBAuthenticationService.class.equals(service.getClass());
    }

    /**
     * The same mechanism as in the service class, but with 97 as the single-character XOR and this
     * class's own key.
     */
    private static char[] toXorChars(String xorString) {
        char[] chars = xorString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 97;
        return chars;
    }

    private static String decodeString(char[] data) {
        char[] result = data;
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] = (char) (result[i] ^ xorChars[i % 5]);
        }
        return new String(result).intern();
    }
}
