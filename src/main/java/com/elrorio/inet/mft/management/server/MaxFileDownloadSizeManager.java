/*
 * Service factory for a per-file download size limit. For a ServiceRequestEvent with a
 * MaxFileDownloadSizeServiceDescriptor, it builds a SessionLimitGuard from the descriptor's value.
 * Given an existing guard, it builds a new descriptor from the guard's limit. It also registers
 * the guard class and denies lookups for the descriptor and guard classes. Beyond the superclass
 * events it binds only ClassRegistrationEvent, and every handler method is synchronized on the
 * manager.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.SessionLimitGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxFileDownloadSizeManager extends AbstractServiceFactory implements ServiceRegistrationHandler {

    private static final String message = decodeString(xorChars(""));

    public MaxFileDownloadSizeManager(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    /**
     * Unsupported descriptors return without touching the event. A denied permission becomes an
     * AccessDeniedResponse. Any other throwable, including one from the guard constructor, is
     * logged and wrapped in an ErrorResponse, and both outcomes are recorded through setFailure.
     */
    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            requestPermission(event, SessionLimitGuard.class);
            MaxFileDownloadSizeServiceDescriptor descriptor = (MaxFileDownloadSizeServiceDescriptor) event.getDescriptor();
            Service service = new SessionLimitGuard(
                    event.getOwner(),
                    descriptor.getValue());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, message, e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * The exact-class match means a subclass of SessionLimitGuard is left to other handlers. The
     * new descriptor carries only the limit.
     */
    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!isMaxFileDownloadSizeService(event.getService())) {
            return;
        }
        SessionLimitGuard sessionLimitGuard = (SessionLimitGuard) event.getService();
        event.setDescriptor(new MaxFileDownloadSizeServiceDescriptor(sessionLimitGuard.getLimit()));
    }

    /**
     * Routes lookups for the descriptor and guard classes through denyPermission.
     */
    public synchronized void handle(ServiceLookupRequest event) {
        denyPermission(event, MaxFileDownloadSizeServiceDescriptor.class, SessionLimitGuard.class);
    }

    public synchronized void register(ClassRegistrationEvent event) {
        event.addClass(SessionLimitGuard.class);
    }

    /**
     * Binds ClassRegistrationEvent on top of the superclass bindings, so that register is called.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // The exact-class comparison rejects subclasses, and a null descriptor throws
        // NullPointerException.
        return MaxFileDownloadSizeServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isMaxFileDownloadSizeService(Service policy) {
        return SessionLimitGuard.class.equals(policy.getClass());
    }

    // First step of decoding an encoded string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    // Second step: XOR each character with a rotating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
