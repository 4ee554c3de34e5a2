/*
 * Creates and describes PasswordPolicy services for PasswordServiceDescriptor configurations. A
 * ServiceRequestEvent with an exact PasswordServiceDescriptor is checked for permission and turned
 * into a PasswordPolicy built from the owner and the descriptor. A ServiceDescriptorEvent2
 * reverses this by having the policy fill a fresh descriptor. ServiceClassesEvent, bound in
 * bindEvents, receives the PasswordPolicy class, and ServiceLookupRequest goes to denyPermission.
 * Every handler method is synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.PasswordPolicy;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class PasswordServiceHandler
        extends AbstractServiceFactory implements ServiceRequestHandler2 {

    //
    // static fields
    //

    private static final String logMessage = decodeString(toXorChars(""));

    //
    // ctor
    //

    public PasswordServiceHandler(EventContext context,
                                  String serviceLogFormat,
                                  DataFileFactory formatFactory) {
        super(context, serviceLogFormat, formatFactory);
        bindEvents();
    }

    //
    // business methods
    //

    public synchronized void handle(ServiceRequestEvent event) {
        // Exact-class matching through supports; other descriptors are left for other handlers.
        if (!supports(event.getDescriptor())) return;
        try {
            // A refusal throws PermissionException and is answered with an AccessDeniedResponse.
            requestPermission(event, PasswordPolicy.class);
            PasswordServiceDescriptor descriptor
                    = (PasswordServiceDescriptor)event.getDescriptor();
            // The whole descriptor is passed to the policy rather than unpacked field by field.
            event.setService(new PasswordPolicy(event.getOwner(), descriptor));
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!isPasswordService(event.getService())) return;
        PasswordPolicy passwordService = (PasswordPolicy)event.getService();
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        // applyPolicyTo writes the policy's settings into the empty descriptor, so the event
        // receives the live policy state.
        passwordService.applyPolicyTo(descriptor);
        event.setDescriptor(descriptor);
    }

    public synchronized void handle(ServiceLookupRequest event) {
        // Every lookup that reaches this handler goes to denyPermission with this descriptor and
        // service class pair.
        denyPermission(event,
          PasswordServiceDescriptor.class,
          PasswordPolicy.class);
    }

    public synchronized void handleRequest(ServiceClassesEvent event) {
        // Adds PasswordPolicy to the classes gathered by the event.
        event.addClass(PasswordPolicy.class);
    }

    //
    // service methods
    //

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        return PasswordServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean isPasswordService(Service service) {
        // Exact class match, so subclasses of PasswordPolicy are not described here.
        return PasswordPolicy.class.equals(service.getClass());
    }

    //
    // superclass methods
    //

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Adds the ServiceClassesEvent binding that drives handleRequest, on top of the base
        // bindings.
        context.bind(ServiceClassesEvent.class, this);
    }

    // decodes the obfuscated string constant
    private static char[] toXorChars(String s) {
            // Only an input of exactly one character gets an extra XOR with a fixed key before
            // decodeString runs.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x2e;
            }
            return chars;
        }

        private static String decodeString(char[] chars) {
            for (int i = 0, len = chars.length; i < len; i++) {
                // Each character is XORed with one of five keys, picked by its index modulo 5, in
                // place.
                chars[i] = (char) (chars[i]  ^ ((char)((i%5)>0? (i%5)>1?(i%5)>2?(i%5)>3? 46: 121:77:116:104)));
            }
            return new String(chars).intern();
        }
}
