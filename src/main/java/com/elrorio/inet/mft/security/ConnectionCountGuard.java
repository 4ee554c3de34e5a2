/*
 * Tracks a domain-wide count of connected users from connect and disconnect events, and rejects
 * secure resource requests once that count passes the configured maximum. The constructor
 * validates the maximum and registers the instance with the domain context, so the guard is live
 * as soon as it is built. unbindEvents undoes each registration. The counter updates and the
 * request check all synchronize on the instance, so each check sees a consistent count.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.ResourceRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

public class ConnectionCountGuard extends DomainService implements ResourceRequestHandler,
        UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    private final int maxConnections;
    private int currentConnections;


    public ConnectionCountGuard(Domain context, int maxConnections) {
        super(context);
        // The maximum must be zero or more.
        Assert.greaterOrEqual(maxConnections, 0L, encryptedStrings[1]);
        this.maxConnections = maxConnections;
        logger2.log(Level.INFO, encryptedStrings[2] + this.context);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }


    @Override
    public void dispose() {

    }

    public synchronized int getMaxConnections() {

        return maxConnections;
    }

    public synchronized void handle(ResourceRequest request, EventContext context) throws Request.RequestException {
        // Only secure requests are checked. The comparison is strict: with maxConnections 2, a
        // request is refused only while 3 or more users are counted.
        if (request.isSecure() && currentConnections > maxConnections) {
            throw new RequestFailure(request, encryptedStrings[0]);
        }
    }

    public synchronized void handle(UserConnectEvent event) {
        // Each connect adds one with no upper bound, because the limit is applied only when a
        // request arrives.
        currentConnections++;
    }

    public synchronized void handle(UserDisconnectEvent event) {
        // The count decrements unconditionally, so it stays balanced only if every disconnect
        // matches an earlier connect.
        currentConnections--;
    }

    private final static String[] encryptedStrings;

    static {
        encryptedStrings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };
    }

    /**
     * Only a one-character input is XORed with a fixed character here. Longer inputs are returned
     * unchanged and transformed only by xorDecode.
     */
    private static char[] toXorChars(String in) {
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] ^= '*';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each character is XORed in place with one of five keys chosen by its position modulo 5,
        // and the resulting string is interned.
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 84 : i % 5 == 1 ? 55 : i % 5 == 2 ? 98 : i % 5 == 3 ? 31 : 42;
        return new String(chars).intern();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // ResourceRequest is registered with attach while connect and disconnect use bind, and
        // unbindEvents must reverse the same calls.
        context.attach(this, ResourceRequest.class);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
    }


    @Override
    protected synchronized void unbindEvents() {
        // Removes the registrations before the superclass unbinds, the reverse of bindEvents where
        // the superclass binds first.
        context.detach(this, ResourceRequest.class);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        super.unbindEvents();
    }
}
