/*
 * Keeps TransferQuotaMonitor from being looked up alongside QuotaEnforcer or DownloadQuotaMonitor.
 * The constructor binds the guard to ServiceLookupRequest events in the given context, and handle
 * then inspects each lookup. A lookup for one side is denied when a service from the other side is
 * already found through the request. Each denial carries a PermissionException whose message is a
 * fixed prefix followed by the request's server.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.security.DownloadQuotaMonitor;
import com.elrorio.inet.mft.security.QuotaEnforcer;
import com.elrorio.inet.mft.security.TransferQuotaMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class PermissionGuard implements ServiceEventHandler4 {

    private final EventContext eventContext;

    public static int bypassChecks;

    private static final String denialPrefix = decodeString(toDecodeChars(""));

    /**
     * The guard registers itself, so creating it is enough to start checking lookups; a null
     * context fails the assertion before anything is bound.
     */
    public PermissionGuard(EventContext eventContext) {
        Assert.notNull(eventContext);

        this.eventContext = eventContext;
        eventContext.bind(ServiceLookupRequest.class, this);
    }

    /**
     * For example, a lookup for QuotaEnforcer while a TransferQuotaMonitor is found is denied, and
     * with no TransferQuotaMonitor it returns untouched.
     */
    public void handle(ServiceLookupRequest request) {
        Class serviceClass = request.getServiceClass();
        boolean quotaEnforcerOrDownloadQuotaMonitorServiceClass =
                DownloadQuotaMonitor.class.equals(serviceClass) || QuotaEnforcer.class.equals(serviceClass);
        if (quotaEnforcerOrDownloadQuotaMonitorServiceClass) {
            if (request.findServiceOfClass(TransferQuotaMonitor.class) == null) {
                return;
            }

            String message = denialPrefix + request.getServer() + "";
            PermissionException exception = new PermissionException(message);
            request.setDenied(exception);
            if (bypassChecks == 0) {
                return;
            }
        }

        // Both checks can run for one request, so setDenied may be called twice with equal
        // messages when QuotaEnforcer and DownloadQuotaMonitor are both present.
        if (TransferQuotaMonitor.class.equals(serviceClass)) {
            if (request.findServiceOfClass(QuotaEnforcer.class) != null) {
                String message = denialPrefix + request.getServer() + "";
                PermissionException exception = new PermissionException(message);
                request.setDenied(exception);
            }

            if (request.findServiceOfClass(DownloadQuotaMonitor.class) != null) {
                String message = denialPrefix + request.getServer() + "";
                PermissionException exception = new PermissionException(message);
                request.setDenied(exception);
            }
        }
    }

    /**
     * Turns the literal into a mutable array; only a one-character input has that character XORed
     * here, before decodeString runs.
     */
    private static char[] toDecodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '>');
        }
        return chars;
    }

    /**
     * XORs every character in place with a key picked by its index modulo 5, then interns the
     * resulting string.
     */
    private static String decodeString(char[] value) {
        int len = value.length;
        for (int i = 0; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = '!';
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 'z';
                    break;
                case 3:
                    mask = 4;
                    break;
                default:
                    mask = '>';
            }
            value[i] = (char) (value[i] ^ mask);
        }
        return new String(value).intern();
    }
}
