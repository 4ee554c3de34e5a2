/*
 * Creates LDAPAccessAuthenticationService instances from descriptors and converts running services
 * back into descriptors. A service request is ignored unless the descriptor's exact class matches.
 * Otherwise the factory checks permission and then builds the service from the descriptor's
 * fields. A permission failure becomes an AccessDeniedResponse; any other throwable is logged at
 * WARNING and reported as an ErrorResponse. Descriptor events do the reverse mapping, and
 * class-list events add the service class. Every handler is synchronized on the factory instance,
 * so requests are processed one at a time.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ClassListEvent;
import com.elrorio.inet.mft.management.server.ClassListEventHandler;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class LDAPAccessAuthenticationServiceFactory
    extends AbstractServiceFactory
    implements ClassListEventHandler {
    
    /**
     * Decoded once in the static block and used as the WARNING log text when service creation
     * fails.
     */
    private static final String failureMessage;

    public LDAPAccessAuthenticationServiceFactory(EventContext context, String name, DataFileFactory dff) {
        super(context, name, dff);
        // Event binding happens in the constructor, after the superclass constructor has run, so
        // handlers are active as soon as the factory exists.
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        // An unsupported descriptor leaves the event untouched, so another factory can still
        // answer it.
        if (! supports(event.getDescriptor())) {
            return;
        }

        try {
            // Permission is checked before the cast and the construction, so a denied request
            // never creates a service.
            requestPermission(event, LDAPAccessAuthenticationService.class);
            LDAPAccessAuthenticationServiceDescriptor descriptor = (LDAPAccessAuthenticationServiceDescriptor) event.getDescriptor();
            // The argument order here is host, port, useSsl, pattern, template,
            // emptyPasswordAllowed. The descriptor constructor below takes useSsl after template,
            // so the two orders must not be confused.
            event.setService(
                    new LDAPAccessAuthenticationService(
                            event.getOwner(),
                            descriptor.getHost(),
                            descriptor.getPort(),
                            descriptor.getUseSsl(),
                            descriptor.getUserDNPattern(),
                            descriptor.getAccountTemplate(),
                            descriptor.getEmptyPasswordAllowed()));
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, failureMessage, e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (! supports(event.getService())) {
            return;
        }

        LDAPAccessAuthenticationService s = (LDAPAccessAuthenticationService) event.getService();
        // The descriptor order is host, port, userDNPattern, template, useSsl,
        // emptyPasswordAllowed, which differs from the service constructor above.
        event.setDescriptor(new LDAPAccessAuthenticationServiceDescriptor(
                s.getHost(),
                s.getPort(),
                s.getUserDNPattern(),
                s.getTemplate(),
                s.isUseSsl(),
                s.isEmptyPasswordAllowed()));
    }

    public synchronized void handle(ServiceLookupRequest lookup) {
        denyPermission(lookup,
                LDAPAccessAuthenticationServiceDescriptor.class,
                LDAPAccessAuthenticationService.class);
    }

    public synchronized void handle(ClassListEvent event) {
        event.addClass(LDAPAccessAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ClassListEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        // Exact class equality means that subclasses of the descriptor are not supported by this
        // factory.
        return LDAPAccessAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean supports(Service service) {
        // As with descriptors, only the exact service class matches, never a subclass.
        return LDAPAccessAuthenticationService.class.equals(service.getClass());
    }

    static {
        failureMessage = decodeString(toXorChars(""));
    }

    private static char[] toXorChars(String s) {
        char[] tmpChars = s.toCharArray();
        // Only a one-character input is changed, by an XOR with 124.
        if (tmpChars.length == 1) {
            tmpChars[0] = (char) (tmpChars[0] ^ 124);
        }
        return tmpChars;
    }

    private static String decodeString(char[] input) {
        char[] tmpChars = input;
        for (int i = 0, n = tmpChars.length; i < n; ++i) {
            // Position modulo 5 selects the key; for example, index 3 gives 3 % 5 = 3, so that
            // char is XORed with 117.
            switch (i % 5) {
                case 0:
                    tmpChars[i] = (char) (tmpChars[i] ^ 82);
                    break;
                case 1:
                    tmpChars[i] = (char) (tmpChars[i] ^ 54);
                    break;
                case 2:
                    tmpChars[i] = (char) (tmpChars[i] ^ 35);
                    break;
                case 3:
                    tmpChars[i] = (char) (tmpChars[i] ^ 117);
                    break;
                default:
                    tmpChars[i] = (char) (tmpChars[i] ^ 124);
            }
        }
        return new String(tmpChars).intern();
    }
}
