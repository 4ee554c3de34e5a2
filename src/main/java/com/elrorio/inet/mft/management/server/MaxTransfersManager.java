/*
 * Service factory for the transfer quota service. A request carrying MaxTransfersServiceDescriptor
 * yields a TransferQuotaMonitor built from the descriptor's value, reset period, transferred bytes
 * and next reset time. A descriptor event for that monitor reads the same four fields back, so the
 * counters survive the round trip. On each ServiceStateEvent the manager binds itself for
 * DomainStoppedEvent on the event's payload. When that domain stops, it calls startService for it
 * with TransferQuotaMonitor. All handlers are synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.management.descriptors.MaxTransfersServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.TransferQuotaMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxTransfersManager extends AbstractServiceFactory implements ServiceRegistrationHandler,
                                                                        DomainEventHandler,
                                                                        DomainStoppedHandler {

    // XOR key for the encoded strings; must be set up before the strings are decoded
    private static final int key[] = new int[5];
    static {
        int i = 0;
        key[i++] = 27;
        key[i++] = 121;
        key[i++] = 83;
        key[i++] = 59;
        key[i++] = 68;
    }

    /**
     * Index 0 is logged when building a monitor fails and index 1 when startService fails after a
     * domain stop. Both are decoded at class load, after the key block has run.
     */
    private static final String[] logMessages = {decodeString(toXorChars("")),
                                                 decodeString(toXorChars(""))
    };

    public MaxTransfersManager(EventContext context, String dataDirectory, DataFileFactory fileFactory) {
        super(context, dataDirectory, fileFactory);
        bindEvents();
    }

    public synchronized void handle(ServiceRequestEvent serviceRequest) {
        if (!supports(serviceRequest.getDescriptor())) {
            return;
        }
        try {
            // The check comes first, so a denied request builds no monitor and gets
            // AccessDeniedResponse.
            requestPermission(serviceRequest, TransferQuotaMonitor.class);
            MaxTransfersServiceDescriptor descriptor = (MaxTransfersServiceDescriptor) serviceRequest.getDescriptor();
            // The argument order follows the descriptor getters: quota value, reset period,
            // transferred bytes, next reset time.
            serviceRequest.setService(new TransferQuotaMonitor(serviceRequest.getOwner(), descriptor.getValue(), descriptor.getResetPeriod(),
                                                                   descriptor.getTransferredBytes(),descriptor.getNextResetTime()));
        } catch (PermissionException e) {
            serviceRequest.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessages[0], e);
            serviceRequest.setFailure(new ErrorResponse(e));
        }
    }

    public synchronized void handle(ServiceDescriptorEvent2 serviceDescriptor) {
        if (!isMaxTransfersService(serviceDescriptor.getService())) {
            return;
        }
        TransferQuotaMonitor service = (TransferQuotaMonitor) serviceDescriptor.getService();
        // Mirrors the request path field for field, with getQuotaValue mapped back to the
        // descriptor value. A descriptor produced here therefore rebuilds a monitor with the same
        // four values.
        serviceDescriptor.setDescriptor(new MaxTransfersServiceDescriptor(service.getQuotaValue(), service.getResetPeriod(),
                                                                          service.getTransferredBytes(), service.getNextResetTime()));
    }

    public synchronized void handle(ServiceLookupRequest serviceLookupRequest) {
        denyPermission(serviceLookupRequest, MaxTransfersServiceDescriptor.class, TransferQuotaMonitor.class);
    }

    public synchronized void register(ClassRegistrationEvent registrationEvent) {
        registrationEvent.addClass(TransferQuotaMonitor.class);
    }

    public synchronized void handle(ServiceStateEvent serviceState) {
        // The binding is made on each state event's payload, so this manager hears
        // DomainStoppedEvent from every payload it has been shown.
        serviceState.getPayload().bind(DomainStoppedEvent.class, this);
    }

    public synchronized void handle(DomainStoppedEvent domainStopped) {
        // A failure is logged at WARNING with the second message and does not leave this handler.
        try {
            startService(domainStopped.getDomain(), TransferQuotaMonitor.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, logMessages[1], e);
        }
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ClassRegistrationEvent.class, this);
        // This binding is what wires up the DomainStoppedEvent handling above; without it
        // handle(ServiceStateEvent) is never reached through this context.
        context.bind(ServiceStateEvent.class, this);
    }

    @Override
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return MaxTransfersServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isMaxTransfersService(Service service) {
        return TransferQuotaMonitor.class.equals(service.getClass());
    }

    /**
     * XORs each char in place with key[i % key.length]: with five entries, index 6 uses key[1].
     * The result is interned, and the caller's array is overwritten.
     */
    private static String decodeString(char c[]) {
        int i = 0;
        for (int length = c.length; i < length; i++) {
            c[i] = (char) (c[i] ^ key[i % key.length]);
        }

        return (new String(c)).intern();
    }

    /**
     * Only a one-char input is XORed with the fixed mask; any other length is returned unchanged
     * as a char array.
     */
    private static char[] toXorChars(String s) {
        char c[] = s.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 0x44);
        }
        return c;
    }

}
