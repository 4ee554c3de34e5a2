/*
 * Service factory for the per-session upload limit. A ServiceRequestEvent whose descriptor is
 * exactly MaxSessionUploadsServiceDescriptor gets a ConnectionLimitGuard2 built from the owner and
 * the descriptor value. A ServiceDescriptorEvent2 for such a guard is turned back into a
 * descriptor from getMaxConnections. Lookup requests for that pair go to denyPermission, and class
 * registration adds ConnectionLimitGuard2. Every handler is synchronized on the instance, so calls
 * on one manager run one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConnectionLimitGuard2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxSessionUploadsManager extends AbstractServiceFactory implements ServiceRegistrationHandler {

    // XOR key for the encoded strings; must be set up before the strings are decoded
    private static final int key[] = new int[5];
    static {
        int i = 0;
        key[i++] = 86;
        key[i++] = 84;
        key[i++] = 107;
        key[i++] = 76;
        key[i++] = 26;
    }

    /**
     * Static initializers run in source order, so the key block above is filled before this field
     * is decoded at class load.
     */
    private static final String logMessage = decodeString(toXorChars(""));

    public MaxSessionUploadsManager(EventContext context, String dataDirectory, DataFileFactory fileFactory) {
        super(context, dataDirectory, fileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent serviceRequest) {
        // supports matches the exact descriptor class, so a request for any other descriptor is
        // returned from untouched.
        if (!supports(serviceRequest.getDescriptor())) {
            return;
        }
        try {
            // Permission is checked before anything is built, so a denied request creates no guard
            // and is answered with AccessDeniedResponse.
            requestPermission(serviceRequest, ConnectionLimitGuard2.class);
            MaxSessionUploadsServiceDescriptor descriptor = (MaxSessionUploadsServiceDescriptor) serviceRequest.getDescriptor();
            serviceRequest.setService(new ConnectionLimitGuard2(serviceRequest.getOwner(), descriptor.getValue()));
        } catch (PermissionException e) {
            serviceRequest.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            serviceRequest.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 serviceDescriptor) {
        // Only a service whose runtime class is exactly ConnectionLimitGuard2 is described; the
        // cast below relies on this check.
        if (!isSessionUploadsService(serviceDescriptor.getService())) {
            return;
        }
        ConnectionLimitGuard2 service = (ConnectionLimitGuard2) serviceDescriptor.getService();
        serviceDescriptor.setDescriptor(new MaxSessionUploadsServiceDescriptor(service.getMaxConnections()));
    }

    public synchronized void handle(ServiceLookupRequest serviceLookupRequest) {
        denyPermission(serviceLookupRequest, MaxSessionUploadsServiceDescriptor.class, ConnectionLimitGuard2.class);
    }

    public synchronized void register(ClassRegistrationEvent registrationEvent) {
        registrationEvent.addClass(ConnectionLimitGuard2.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Added after the base bindings so that register receives ClassRegistrationEvent for this
        // manager.
        context.bind(ClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return MaxSessionUploadsServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isSessionUploadsService(Service service) {
        return ConnectionLimitGuard2.class.equals(service.getClass());
    }

    /**
     * XORs each char in place with key[i % key.length], cycling through the five entries: index 0
     * uses key[0] and index 7 uses key[2]. The array passed in is overwritten, and the resulting
     * string is interned.
     */
    private static String decodeString(char c[]) {
        int i = 0;
        for (int length = c.length; i < length; i++) {
            c[i] = (char) (c[i] ^ key[i % key.length]);
        }

        return (new String(c)).intern();
    }

    /**
     * Only an input of exactly one char gets an extra XOR with a fixed mask; other lengths come
     * back as their plain char array.
     */
    private static char[] toXorChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x1a);
        }
        return c;
    }

}
