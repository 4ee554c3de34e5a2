/*
 * Permission request that carries a connection limit of zero or more. submit runs each bound
 * handler over the request and then fails with PermissionException if any handler denied it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class ConnectionLimitRequest extends PermissionRequest {

    private final int limit;
    private static final String limitMessage = decodeString(toXorChars(""));

    public ConnectionLimitRequest(EventContext context, int limit) {
        super(context);
        // Negative limits are rejected here, so getLimit is always zero or more.
        Assert.greaterOrEqual(limit, 0L, limitMessage);
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    /**
     * Returns this so calls can be chained. Handlers must run first, because the denial check only
     * sees what they recorded.
     */
    public ConnectionLimitRequest submit() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    /**
     * Each handler bound for this event is cast to ManagementEventHandler2, so binding any other
     * handler type ends in ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ManagementEventHandler2) handler).handleEvent(this);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 26;
        return c;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5, then interns the result.
     */
    private static String decodeString(char[] enc) {
        char[] c = enc;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    c[i] ^= 82;
                    break;
                case 1:
                    c[i] ^= 110;
                    break;
                case 2:
                    c[i] ^= 38;
                    break;
                case 3:
                    c[i] ^= 127;
                    break;
                default:
                    c[i] ^= 26;
            }
        }
        return (new String(c)).intern();
    }

}
