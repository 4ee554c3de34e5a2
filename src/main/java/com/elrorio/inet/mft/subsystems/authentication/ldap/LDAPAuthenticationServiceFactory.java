/*
 * Builds LDAPAuthenticationService instances from management descriptors and turns running
 * services back into descriptors, in answer to events on its context. A service request is
 * answered only when the descriptor's class matches exactly; permission is checked before the
 * service is built, and a denial or any other failure is reported on the event instead of thrown.
 * It also adds the service class to class-list events and denies permission on lookup requests for
 * this descriptor and service pair.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ClassListEvent;
import com.elrorio.inet.mft.management.server.ClassListEventHandler;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class LDAPAuthenticationServiceFactory extends AbstractServiceFactory implements ClassListEventHandler {

    /**
     * Decoded once and used as the warning text when building a service fails.
     */
    private static final String errorMessage = decrypt(fromValue(""));

    public LDAPAuthenticationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        // Requests for other descriptor types are left for other factories to answer.
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            // Checked before construction, so nothing is built when permission is refused.
            requestPermission(event, LDAPAuthenticationService.class);
            LDAPAuthenticationServiceDescriptor descriptor = (LDAPAuthenticationServiceDescriptor) event.getDescriptor();
            // The service constructor checks host, port, DNs, password and filter, and registers
            // itself for account requests as soon as it is built.
            LDAPAuthenticationService service = new LDAPAuthenticationService(
                    event.getOwner(),
                    descriptor.getHost(), descriptor.getPort(), descriptor.getUseSsl(),
                    descriptor.getUserDN(), descriptor.getSearchUserDN(), descriptor.getPassword(),
                    descriptor.getBaseDN(), descriptor.getFilter(), descriptor.getAccountTemplate(),
                    descriptor.getHasher());

            event.setService(service);
        } catch (PermissionException e) {
            // A refused permission is reported as access denied rather than as an error.
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable throwable) {
            // Any other throwable, including a failed argument check in the constructor, is logged
            // at WARNING and carried back to the requester.
            logger.log(Level.WARNING, errorMessage, throwable);
            event.setFailure(new ErrorResponse(throwable));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!supports(event.getService())) {
            return;
        }
        LDAPAuthenticationService service = (LDAPAuthenticationService) event.getService();
        // Argument order differs from the service constructor, with useSsl last; the hasher is
        // recorded only by class name, or null when none is set.
        LDAPAuthenticationServiceDescriptor descriptor = new LDAPAuthenticationServiceDescriptor(
                service.getHost(), service.getPort(),
                service.getUserDN(), service.getSearchUserDN(), service.getPassword(),
                service.getBaseDN(), service.getFilterPattern(),
                service.getTemplate(),
                service.getHasher() != null ? service.getHasher().getClass().getName() : null,
                service.isUseSsl());
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(ServiceLookupRequest request) {
        // Refuses lookups of this descriptor and service pair through the base class.
        denyPermission(request, LDAPAuthenticationServiceDescriptor.class, LDAPAuthenticationService.class);
    }

    public synchronized void handle(ClassListEvent event) {
        // Lists the service class so it can be offered as an available service type.
        event.addClass(LDAPAuthenticationService.class);
    }

    protected void bindEvents() {
        super.bindEvents();
        // Adds class-list events on top of the base class bindings; the constructor calls this
        // once.
        context.bind(ClassListEvent.class, this);
    }

    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality, so a subclass of the descriptor is not accepted.
        return LDAPAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        // Likewise exact, so only services of this very class are turned back into descriptors.
        return LDAPAuthenticationService.class.equals(service.getClass());
    }

    // Prepares an encoded string constant for decoding.
    private static char[] fromValue(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
