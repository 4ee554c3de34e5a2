/*
 * Service factory that turns MaxIPConnectionsServiceDescriptor requests into
 * PerIpConnectionLimiter services, and turns those services back into descriptors. A
 * ServiceRequestEvent is checked for permission and then answered with a limiter built from the
 * descriptor value, or with an access-denied or error response. A ServiceDescriptorEvent2 for a
 * limiter gets a descriptor rebuilt from its per-IP maximum. Lookups go to the base class's
 * denyPermission, and registration adds the limiter class. The event methods are synchronized on
 * the instance, so only one runs at a time per factory.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PerIpConnectionLimiter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxIpConnectionsHandler extends AbstractServiceFactory implements ServiceRegistrationHandler {

    private static final String logMessage = decodeString(toXorChars(""));

    public MaxIpConnectionsHandler(EventContext context, String id, DataFileFactory dataFileFactory) {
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
            // A denial throws PermissionException before any limiter is created, so no service is
            // set on the event.
            requestPermission(event, PerIpConnectionLimiter.class);
            MaxIPConnectionsServiceDescriptor descriptor = (MaxIPConnectionsServiceDescriptor) event.getDescriptor();
            event.setService(new PerIpConnectionLimiter(event.getOwner(), descriptor.getValue()));
        } catch (PermissionException pe) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        // Only services of exactly the PerIpConnectionLimiter class are described; any other
        // service is left for other handlers.
        if (!isSecurityService(event.getService())) {
            return;
        }
        PerIpConnectionLimiter service = (PerIpConnectionLimiter) event.getService();
        event.setDescriptor(new MaxIPConnectionsServiceDescriptor(service.getMaxConnectionsPerIp()));
    }

    public synchronized void handle(ServiceLookupRequest event) {
        denyPermission(event, MaxIPConnectionsServiceDescriptor.class, PerIpConnectionLimiter.class);
    }

    public synchronized void register(ClassRegistrationEvent event) {
        event.addClass(PerIpConnectionLimiter.class);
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
        return MaxIPConnectionsServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isSecurityService(Service service) {
        return PerIpConnectionLimiter.class.equals(service.getClass());
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 10;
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
                    c[i] ^= 72;
                    break;
                case 1:
                    c[i] ^= 49;
                    break;
                case 2:
                    c[i] ^= 62;
                    break;
                case 3:
                    c[i] ^= 107;
                    break;
                default:
                    c[i] ^= 10;
            }
        }
        return (new String(c)).intern();
    }
}
