/*
 * Creates and describes PAM authentication services on the server's event context, using
 * AbstractServiceFactory for its shared handling. A creation request carrying exactly a
 * PamAuthenticationServiceDescriptor passes a permission request first, then gets a
 * PamAuthenticationService built from the descriptor. A descriptor request turns a running service
 * back into a descriptor. Lookups go through denyPermission, and class lists receive
 * PamAuthenticationService.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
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

public class PamAuthenticationServiceFactory extends AbstractServiceFactory implements ClassListEventHandler {
    /**
     * Decoded at class initialisation and logged at WARNING with the cause when creation fails for
     * a reason other than permission.
     */
    private static final String logMessage;

    public PamAuthenticationServiceFactory(EventContext context, String directoryName, DataFileFactory fileFactory) {
        super(context, directoryName, fileFactory);
        // bindEvents is overridden to add ClassListEvent after the superclass bindings.
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent event) {
        if(!supports(event.getDescriptor())) {
            return;
        }
        try {
            requestPermission(event, PamAuthenticationService.class);
            PamAuthenticationServiceDescriptor descriptor = (PamAuthenticationServiceDescriptor) event.getDescriptor();
            // The order differs from the descriptor constructor: the service takes the template
            // before the debug flag, while handle(ServiceDescriptorEvent2) builds the descriptor
            // with the debug flag first.
            event.setService(new PamAuthenticationService(event.getOwner(), descriptor.getAccountTemplate(), descriptor.isDebugEnabled()));
        } catch(PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch(Throwable e) {
            // Permission failures are not logged; only other errors reach the logger.
            logger.log(Level.WARNING, logMessage, e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if(!supports(event.getService())) {
            return;
        }
        PamAuthenticationService service = (PamAuthenticationService) event.getService();
        event.setDescriptor(new PamAuthenticationServiceDescriptor(service.isDebugEnabled(), service.getTemplate()));
    }

    public synchronized void handle(ServiceLookupRequest request) {
        denyPermission(request, PamAuthenticationServiceDescriptor.class, PamAuthenticationService.class);
    }

    public synchronized void handle(ClassListEvent event) {
        event.addClass(PamAuthenticationService.class);
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ClassListEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Exact class match, so subclasses of the descriptor are not handled; descriptor must be
        // non-null.
        return PamAuthenticationServiceDescriptor.class.equals(descriptor.getClass());
    }

    /**
     * The same exact-class rule, applied to the running service in
     * handle(ServiceDescriptorEvent2).
     */
    private boolean supports(Service service) {
        return PamAuthenticationService.class.equals(service.getClass());
    }

    static {
        logMessage = decodeString(toCharsXor(""));
    }



    private static char[]toCharsXor(String s) {
        char[] array = s.toCharArray();
        // The extra XOR applies only to one-character strings.
        if(array.length==1) array[0]^='"';
        return array;
    }

    private static String decodeString(char[]s) {
        int l = s.length;
        for(int i=0; i<l; i++) {
            switch (i % 5) {case 0: s[i]^='C';break;case 1: s[i]^='*';break;case 2: s[i]^='Q';break;case 3: s[i]^='"';break;default: s[i]^='"';break;}
        }
        return new String(s).intern();
    }
}
