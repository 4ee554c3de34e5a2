/*
 * Service factory for connection-count limits; it binds its event handlers when constructed. A
 * ServiceRequestEvent with an exactly matching descriptor class yields a ConnectionCountGuard for
 * the event owner after a permission check. A ServiceDescriptorEvent2 on such a guard yields a
 * descriptor built from the guard's limit, and lookups are delegated to denyPermission with the
 * descriptor and guard classes. It also registers ConnectionCountGuard on ClassRegistrationEvent.
 * All handlers synchronize on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConnectionCountGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxConnectionsService extends AbstractServiceFactory
        implements ServiceRegistrationHandler {

    public MaxConnectionsService(EventContext context, String rootDir, DataFileFactory dff) {
        super(context, rootDir, dff);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent e) {
        // The descriptor must be exactly MaxConcurrentConnectionsServiceDescriptor; anything else,
        // subclasses included, leaves the event untouched.
        if (!supports(e.getDescriptor()))
            return;
        try {
            // A PermissionException here skips creation and sets AccessDeniedResponse. Any other
            // throwable is logged and set as an ErrorResponse.
            requestPermission(e, ConnectionCountGuard.class);
            MaxConcurrentConnectionsServiceDescriptor d =
                    (MaxConcurrentConnectionsServiceDescriptor) e.getDescriptor();
            e.setService(new ConnectionCountGuard(e.getOwner(), d.getValue()));
        } catch (PermissionException ex) {
            e.setFailure(new AccessDeniedResponse());
        } catch (Throwable t) {
            logger.log(Level.WARNING, encodedMessage, t);
            e.setFailure(new ErrorResponse(t));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 e) {
        if (!isMaxConnectionsService(e.getService())) return;
        ConnectionCountGuard guard = (ConnectionCountGuard) e.getService();
        // Turns the guard's limit back into a descriptor, the reverse of the request path that
        // builds a guard from d.getValue().
        e.setDescriptor(new MaxConcurrentConnectionsServiceDescriptor(guard.getMaxConnections()));
    }

    public synchronized void handle(ServiceLookupRequest e) {
        denyPermission(e,
                MaxConcurrentConnectionsServiceDescriptor.class,
                ConnectionCountGuard.class);
    }

    public synchronized void register(ClassRegistrationEvent event) {
        event.addClass(ConnectionCountGuard.class);
    }

    protected void bindEvents() {
        // The superclass bindings come first, then ClassRegistrationEvent; the constructor calls
        // this right after super, so register can receive events once construction returns.
        super.bindEvents();
        context.bind(ClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor desc) {
        return MaxConcurrentConnectionsServiceDescriptor.class.equals(desc.getClass());
    }

    private boolean isMaxConnectionsService(Service service) {
        return ConnectionCountGuard.class.equals(service.getClass());
    }

    /**
     * Warning text logged when building a guard fails; it is computed once at class load.
     */
    private static final String encodedMessage;

    static {
        encodedMessage = decodeString(encodeChars(""));
    }

    private static char[] encodeChars(String s) {
        // Only a one-character input is altered, by XOR with a fixed char; other input passes
        // through unchanged.
        final char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '\t';
        }
        return c;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] s) {
        // Each character is XORed with key character i % 5, in place, and the result is interned.
        int i = 0;
        for (int length = s.length; length > i; i++) {
            s[i] ^= "\u001Cv)\u001C\t".charAt(i % 5);
        }
        return new String(s).intern();
    }
}
