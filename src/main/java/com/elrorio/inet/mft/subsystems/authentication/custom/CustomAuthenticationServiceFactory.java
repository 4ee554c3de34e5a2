/*
 * Lets the management layer create, describe and list CustomAuthenticationService instances. A
 * ServiceRequestEvent carrying a CustomAuthenticationServiceDescriptor gets a new service built
 * from the descriptor's authentication object and account template. A ServiceDescriptorEvent2 for
 * such a service gets a descriptor rebuilt from it. Lookup requests for the pair go to
 * denyPermission, and class lists receive the service class. All handlers are synchronized on the
 * factory, and the constructor binds the events.
 */
package com.elrorio.inet.mft.subsystems.authentication.custom;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ClassListEvent;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ClassListEventHandler;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class CustomAuthenticationServiceFactory extends AbstractServiceFactory implements ClassListEventHandler {
    public static int eventCounter;
    /**
     * The warning text logged when a service cannot be created.
     */
    private static final String errorLogMessage = xorDecode(toXorChars(""));

    public CustomAuthenticationServiceFactory(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        bindEvents();
    }

    /**
     * Descriptors of other classes are ignored, so other factories can answer the same event. The
     * permission check runs before the service is built. The cast is safe because supports
     * compares the exact class. A PermissionException becomes an AccessDeniedResponse. Any other
     * Throwable, including one from the service constructor, is logged and reported as an
     * ErrorResponse, and no service is set.
     */
    public synchronized void handle(ServiceRequestEvent event) {
        if (supports(event.getDescriptor())) {
            try {
                requestPermission(event, CustomAuthenticationService.class);
                CustomAuthenticationServiceDescriptor descriptor = (CustomAuthenticationServiceDescriptor) event.getDescriptor();
                event.setService(new CustomAuthenticationService(event.getOwner(), descriptor.getAuthentication(), descriptor.getAccountTemplate()));
            } catch (PermissionException e) {
                event.setFailure(new AccessDeniedResponse());
            } catch (Throwable th) {
                logger.log(Level.WARNING, errorLogMessage, th);
                event.setFailure(new ErrorResponse(th));
            }
        }
    }

    /**
     * Because the descriptor stores only the implementation's class name and the template, the
     * implementation object itself is not carried back.
     */
    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!supports(event.getService())) {
            return;
        }
        CustomAuthenticationService customAuthenticationService = (CustomAuthenticationService) event.getService();
        event.setDescriptor(new CustomAuthenticationServiceDescriptor(customAuthenticationService.getImplementation().getClass().getName(), customAuthenticationService.getTemplate()));
    }

    /**
     * Lookup handling is left to the inherited denyPermission with the descriptor and service
     * classes of this factory.
     */
    public synchronized void handle(ServiceLookupRequest serviceLookupRequest) {
        denyPermission(serviceLookupRequest, CustomAuthenticationServiceDescriptor.class, CustomAuthenticationService.class);
    }

    /**
     * Registers the service class with the class list each time the event is handled.
     */
    public synchronized void handle(ClassListEvent classListEvent) {
        classListEvent.addClass(CustomAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        this.context.bind(ClassListEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return CustomAuthenticationServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    /**
     * Also an exact class match, so a subclass of the service gets no descriptor from this
     * factory.
     */
    private boolean supports(Service service) {
        return CustomAuthenticationService.class.equals(service.getClass());
    }

    // Decodes the obfuscated message strings.
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x3c;
        }
        return cs;
    }

    /**
     * Each character is XORed with one of five keys chosen by index modulo 5, so the keys repeat
     * every five characters. The result is interned.
     */
    private static String xorDecode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 60;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
