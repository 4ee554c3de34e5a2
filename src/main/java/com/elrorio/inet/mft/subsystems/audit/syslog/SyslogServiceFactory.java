/*
 * Creates SyslogService instances from SyslogServiceDescriptor requests and turns existing
 * services back into descriptors, acting as a service factory in the management event system.
 * Request handling checks the descriptor's exact class and asks for permission. It then builds the
 * service around a Configuration importer that shares the request's descriptor. A
 * PermissionException becomes an access-denied response, and any other throwable is logged and
 * returned as an error response. Descriptor events run the reverse path: the service exports into
 * an empty Configuration, and that Configuration's descriptor is attached to the event. These two
 * handlers are synchronized on the factory, and lookup requests are handed to denyPermission.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.AbstractServiceFactory;
import com.elrorio.inet.mft.management.server.AccessDeniedResponse;
import com.elrorio.inet.mft.management.server.ErrorResponse;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent2;
import com.elrorio.inet.mft.management.server.ServiceLookupRequest;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class SyslogServiceFactory extends AbstractServiceFactory {

    private static final String logMessage = decodeChars(prepareChars(""));

    /**
     * Passed to every importer Configuration built here; it selects a single-thread executor or
     * same-thread execution for the services created.
     */
    private final boolean useSeparatedThread;

    public SyslogServiceFactory(EventContext context, String id, DataFileFactory factory, boolean useSeparatedThread) {
        super(context, id, factory);
        this.useSeparatedThread = useSeparatedThread;
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent request) {
        // A request whose descriptor has any other class returns with neither a service nor a
        // failure set on it.
        if (!supports(request.getDescriptor())) {
            return;
        }
        try {
            // Runs before the cast and the construction, so if it throws PermissionException no
            // service is built and the request gets an AccessDeniedResponse.
            requestPermission(request, SyslogService.class);

            // The cast cannot fail because supports matched the exact class, not a subclass.
            SyslogServiceDescriptor descriptor = (SyslogServiceDescriptor) request.getDescriptor();
            SyslogServiceFactory$Configuration config = SyslogServiceFactory$Configuration.getImporter(descriptor, useSeparatedThread);

            request.setService(new SyslogService(request.getOwner(), config));
        } catch (PermissionException ex) {
            request.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessage, e);
            request.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!supports(event.getService())) {
            return;
        }
        SyslogService service = (SyslogService) event.getService();
        // The exporter starts from a new descriptor, so fields the service does not export keep
        // that descriptor's initial values.
        SyslogServiceFactory$Configuration config = SyslogServiceFactory$Configuration.getExporter();
        service.export(config);
        event.setDescriptor(config.asDescriptor());
    }

    public void handle(ServiceLookupRequest lookupRequest) {
        denyPermission(lookupRequest, SyslogServiceDescriptor.class, SyslogService.class);
    }

    @Override
    protected boolean supports(ServiceDescriptor descriptor) {
        // Uses exact class equality, so subclasses of SyslogServiceDescriptor are rejected.
        return SyslogServiceDescriptor.class.equals(descriptor.getClass());
    }

    private boolean supports(Service service) {
        return SyslogService.class.equals(service.getClass());
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character array gets this extra XOR; empty or longer input passes through
        // unchanged.
        if (cs.length == 1) {
            cs[0] ^= 0x72;
        }
        return cs;
    }

    // Second step of decoding: XOR with a repeating five-value key.
    private static String decodeChars(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 114;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning returns the pooled instance shared by all equal strings.
        return new String(cs).intern();
    }

}
