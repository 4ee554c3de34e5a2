/*
 * Creates, describes and registers the login-blocking service for IP authorization descriptors. A
 * service request whose descriptor class matches exactly is checked for permission and answered
 * with a LoginBlocker built from the descriptor's attempt and timeout limits, or with an
 * access-denied or error response. The reverse path turns a running LoginBlocker back into a
 * descriptor, and class registration adds LoginBlocker to the registered classes. The handlers are
 * synchronized on this instance, so they never run at once.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.LoginBlocker;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class IPAuthorizationServiceHandler extends AbstractServiceFactory implements ServiceRegistrationHandler {

    /**
     * Logged with the throwable whenever building the service fails for any reason other than a
     * permission refusal.
     */
    private static final String logMessage = decodeString(toXorChars(""));

    public IPAuthorizationServiceHandler(EventContext context, String serviceName, DataFileFactory dataFactory) {
        super(context, serviceName, dataFactory);
        // Binding happens in the constructor, so the handler receives events as soon as it exists;
        // the override below also binds class registration events.
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent evt) {
        // Requests for other descriptor types are left untouched for other handlers.
        if (!supports(evt.getDescriptor())) {
            return;
        }
        Class serviceClass = LoginBlocker.class;
        try {
            // Permission is checked before the descriptor cast and service creation, so a refused
            // request never builds a LoginBlocker.
            requestPermission(evt, serviceClass);
            IPAuthorizationServiceDescriptor descriptor =
                    (IPAuthorizationServiceDescriptor) evt.getDescriptor();
            evt.setService(new LoginBlocker(
                    evt.getOwner(),
                    descriptor.getMaxAttempts(),
                    descriptor.getMaxTimeout(),
                    descriptor.getRestoringTimeout()));
        } catch (PermissionException e) {
            // A permission refusal becomes AccessDeniedResponse without logging; any other
            // throwable is logged and wrapped in ErrorResponse, so no exception leaves this
            // method.
            evt.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            evt.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 evt) {
        Service service = evt.getService();
        // Services of any other class are skipped, leaving the event for other handlers.
        if (!supportsService(service)) {
            return;
        }
        LoginBlocker blocker = (LoginBlocker) service;
        // Passes the blocker's attempt limit, window length and block length to the descriptor in
        // that positional order.
        evt.setDescriptor(new IPAuthorizationServiceDescriptor(blocker.getMaxAttempts(),
                blocker.getWindowMillis(), blocker.getBlockMillis()));
    }

    public synchronized void handle(ServiceLookupRequest evt) {
        // Lookup requests are handed to denyPermission with both the descriptor class and the
        // LoginBlocker class.
        denyPermission(evt, IPAuthorizationServiceDescriptor.class, LoginBlocker.class);
    }

    public synchronized void register(ClassRegistrationEvent evt) {
        evt.addClass(LoginBlocker.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Added after the base bindings so this handler also receives ClassRegistrationEvent,
        // which register answers.
        context.bind(ClassRegistrationEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class equality, so subclasses of IPAuthorizationServiceDescriptor are not
        // accepted; a null descriptor would throw NullPointerException.
        return IPAuthorizationServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supportsService(Service service) {
        // Exact class match, so a LoginBlocker subclass is ignored; a null service would throw
        // NullPointerException.
        return LoginBlocker.class.equals(service.getClass());
    }

    // Removes the position-dependent XOR mask from an embedded string constant.
    private static String decodeString(char[] array) {
        char[] chars = array;
        int length = chars.length;
        // The mask repeats every five positions, e.g. index 6 gives 6 % 5 = 1 and so mask 41.
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 41;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 113;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is XORed here, with 71; other lengths are returned as is.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 71);
        }
        return chars;
    }
}
