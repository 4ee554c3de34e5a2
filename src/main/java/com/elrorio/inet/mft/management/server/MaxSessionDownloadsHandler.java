/*
 * Service factory that turns MaxSessionDownloadsServiceDescriptor requests into
 * ConnectionLimitGuard services, and turns those services back into descriptors. A
 * ServiceRequestEvent is checked for permission and then answered with a guard built from the
 * descriptor value, or with an access-denied or error response. A ServiceDescriptorEvent2 for a
 * guard gets a descriptor rebuilt from its limit. Lookups go to the base class's denyPermission,
 * and registration adds the guard class. The event methods are synchronized on the instance, so
 * only one runs at a time per factory.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxSessionDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConnectionLimitGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxSessionDownloadsHandler extends AbstractServiceFactory implements ServiceRegistrationHandler {

    private static final String logMessage = decodeString(toXorChars(""));

    public MaxSessionDownloadsHandler(EventContext context, String id, DataFileFactory dataFileFactory) {
        super(context, id, dataFileFactory);
        // Binding happens in the constructor, so the factory receives events as soon as it is
        // built.
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        // Requests for other descriptor types are left untouched so other factories can answer
        // them.
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            // A denial throws PermissionException before any guard is created, so no service is
            // set on the event.
            requestPermission(event, ConnectionLimitGuard.class);
            MaxSessionDownloadsServiceDescriptor descriptor = (MaxSessionDownloadsServiceDescriptor) event.getDescriptor();
            event.setService(new ConnectionLimitGuard(event.getOwner(), descriptor.getValue()));
        } catch (PermissionException pe) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        // Only services of exactly the ConnectionLimitGuard class are described; any other service
        // is left for other handlers.
        if (!isDownloadService(event.getService())) {
            return;
        }
        ConnectionLimitGuard service = (ConnectionLimitGuard) event.getService();
        event.setDescriptor(new MaxSessionDownloadsServiceDescriptor(service.getLimit()));
    }

    public synchronized void handle(ServiceLookupRequest event) {
        denyPermission(event, MaxSessionDownloadsServiceDescriptor.class, ConnectionLimitGuard.class);
    }

    public synchronized void register(ClassRegistrationEvent event) {
        event.addClass(ConnectionLimitGuard.class);
    }

    @Override
    protected void bindEvents() {
        // The base bindings come first, then ClassRegistrationEvent, so that register is called
        // for class registration.
        super.bindEvents();
        context.bind(ClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // This compares getClass with equality, not instanceof, so subclasses of the descriptor
        // are not supported; a null descriptor throws NullPointerException here.
        return MaxSessionDownloadsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isDownloadService(Service service) {
        return ConnectionLimitGuard.class.equals(service.getClass());
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 2;
        return c;
    }

    /**
     * Applies the same position-modulo-5 XOR as the other classes here, with this class's own
     * keys, and interns the result.
     */
    private static String decodeString(char[] enc) {
        char[] c = enc;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 84;
                    break;
                case 1:
                    c[i] ^= 31;
                    break;
                case 2:
                    c[i] ^= 95;
                    break;
                case 3:
                    c[i] ^= 9;
                    break;
                default:
                    c[i] ^= 2;
            }
        }
        return (new String(c)).intern();
    }
}
