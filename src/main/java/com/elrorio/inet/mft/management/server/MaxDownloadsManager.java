/*
 * Service factory for download quotas. For a ServiceRequestEvent with a
 * MaxDownloadsServiceDescriptor, it builds a DownloadQuotaMonitor from the descriptor's value,
 * reset period, transferred bytes and next reset time. Asked for the descriptor of an existing
 * monitor, it builds a new descriptor from the same four values, so quota state survives the round
 * trip. It also registers the monitor class and denies lookups for the descriptor and monitor
 * classes. On a ServiceStateEvent it binds itself to DomainStoppedEvent, and a stopped domain then
 * leads to startService for the monitor class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.management.descriptors.MaxDownloadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.DownloadQuotaMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

public class MaxDownloadsManager extends AbstractServiceFactory implements ServiceRegistrationHandler, DomainEventHandler, DomainStoppedHandler {

    private static final String[] logMessages = {decodeString(xorChars("")),
            decodeString(xorChars(""))};

    /**
     * Binding is done in the constructor, after the superclass constructor has stored the context
     * that bindEvents uses.
     */
    public MaxDownloadsManager(EventContext context, String propertyName, DataFileFactory dataFileFactory) {
        super(context, propertyName, dataFileFactory);
        bindEvents();
    }

    /**
     * Other descriptor types are ignored, which leaves the event to other handlers. The permission
     * check comes before construction, so no monitor is built when access is denied. A
     * PermissionException becomes an AccessDeniedResponse. Any other throwable, including one from
     * the monitor constructor, is logged and wrapped in an ErrorResponse.
     */
    public synchronized void handle(ServiceRequestEvent event) {
        if (!supports(event.getDescriptor())) {
            return;
        }
        try {
            requestPermission(event, DownloadQuotaMonitor.class);
            MaxDownloadsServiceDescriptor descriptor = (MaxDownloadsServiceDescriptor) event.getDescriptor();
            Service service = new DownloadQuotaMonitor(
                    event.getOwner(),
                    descriptor.getValue(),
                    descriptor.getResetPeriod(),
                    descriptor.getTransferredBytes(),
                    descriptor.getNextResetTime());
            event.setService(service);
        } catch (PermissionException e) {
            event.setFailure(new AccessDeniedResponse());
        } catch (Throwable e) {
            logger.log(Level.WARNING, logMessages[1], e);
            event.setFailure(new ErrorResponse(e));
        }
    }

    /**
     * The exact-class check skips subclasses of DownloadQuotaMonitor and leaves those events to
     * other handlers. A null service throws NullPointerException.
     */
    public synchronized void handle(ServiceDescriptorEvent2 event) {
        if (!isMaxDownloadsService(event.getService())) {
            return;
        }
        DownloadQuotaMonitor downloadQuotaMonitor = (DownloadQuotaMonitor) event.getService();
        event.setDescriptor(new MaxDownloadsServiceDescriptor(
                downloadQuotaMonitor.getQuotaValue(),
                downloadQuotaMonitor.getResetPeriod(),
                downloadQuotaMonitor.getTransferredBytes(),
                downloadQuotaMonitor.getNextResetTime()));
    }

    public synchronized void handle(ServiceLookupRequest event) {
        denyPermission(event, MaxDownloadsServiceDescriptor.class, DownloadQuotaMonitor.class);
    }

    public synchronized void register(ClassRegistrationEvent event) {
        event.addClass(DownloadQuotaMonitor.class);
    }

    /**
     * Binds this manager on the event's payload instead of on its own context, so the
     * domain-stopped hook is attached wherever that payload dispatches events.
     */
    public synchronized void handle(ServiceStateEvent event) {
        event.getPayload().bind(DomainStoppedEvent.class, this);
    }

    /**
     * Exceptions from startService are logged at WARNING and not rethrown, so the caller that
     * dispatches the stop event does not see them.
     */
    public synchronized void handle(DomainStoppedEvent domainStoppedEvent) {
        try {
            startService(domainStoppedEvent.getDomain(), DownloadQuotaMonitor.class);
        } catch (Exception e) {
            logger.log(Level.WARNING, logMessages[0], e);
        }
    }

    /**
     * Adds ClassRegistrationEvent and ServiceStateEvent to the events the superclass binds.
     */
    protected void bindEvents() {
        super.bindEvents();
        context.bind(ClassRegistrationEvent.class, this);
        context.bind(ServiceStateEvent.class, this);
    }

    /**
     * Compares exact classes, so a subclass of MaxDownloadsServiceDescriptor is not supported. A
     * null descriptor throws NullPointerException.
     */
    protected boolean supports(ServiceDescriptor serviceDescriptor) {
        return MaxDownloadsServiceDescriptor.class.equals(serviceDescriptor.getClass());
    }

    private boolean isMaxDownloadsService(Service policy) {
        return DownloadQuotaMonitor.class.equals(policy.getClass());
    }

    // First step of decoding an encoded string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    // Second step: XOR each character with a rotating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
