/*
 * Keeps a connection count per client IP from connect and disconnect events, and rejects secure
 * resource requests from an IP whose count exceeds the configured maximum. Every path normalizes
 * the address through InetTools.getIP, so the request check and the counters use the same key
 * form. A counter is created on the first connect and removed when it falls to zero, so the map
 * holds only IPs with open connections. The IP lookup runs outside the lock, and only the map
 * access and counter changes synchronize on the instance.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.ResourceRequestHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PerIpConnectionLimiter extends DomainService implements ResourceRequestHandler,
        UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    private final int maxConnectionsPerIp;
    /**
     * A raw map from an IP string to a Counter. Every access is made inside synchronized(this)
     * because HashMap is not thread-safe.
     */
    private final Map connectionCounts;

    public PerIpConnectionLimiter(Domain domain, int maxConnectionsPerIp) {
        super(domain);
        // The per-IP maximum must be zero or more.
        Assert.greaterOrEqual(maxConnectionsPerIp, 0L, encryptedStrings[1]);
        this.maxConnectionsPerIp = maxConnectionsPerIp;
        this.connectionCounts = new HashMap();
        logger2.log(Level.INFO, encryptedStrings[0] + context);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public int getMaxConnectionsPerIp() {
        return maxConnectionsPerIp;
    }

    public void handle(ResourceRequest request, EventContext context) throws Request.RequestException {
        // Non-secure requests skip the per-IP check entirely.
        if (!request.isSecure()) {
            return;
        }
        String ip = InetTools.getIP(request.getHost());
        synchronized (this) {
            Counter counter = getCounter(ip);
            // An IP with no counter has no open connections and passes. The comparison is strict:
            // with a maximum of 2, an IP is refused once its count reaches 3.
            if (counter != null && counter.getValue() > maxConnectionsPerIp) {
                throw new RequestFailure(request, encryptedStrings[2]);
            }
        }
    }

    public void handle(UserConnectEvent event) {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized (this) {
            Counter counter = getCounter(ip);
            if (counter == null) {
                // A new counter starts at 0 and is raised to 1 by the increment just below, so the
                // first connect from an IP counts as one.
                counter = new Counter(0L, Integer.MAX_VALUE, false);
                connectionCounts.put(ip, counter);
            }
            counter.increment();
        }
    }

    public void handle(UserDisconnectEvent event) {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized (this) {
            Counter counter = getCounter(ip);
            // A disconnect from an IP that has no counter is ignored rather than creating an
            // entry.
            if (counter != null) {
                counter.decrement();
                // Example: two connects and then two disconnects take the count to 2, 1 and then
                // 0. The entry is removed at 0, so a later connect starts from a fresh counter.
                if (counter.getValue() == 0L) {
                    connectionCounts.remove(ip);
                }
            }
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // ResourceRequest uses attach while the connection events use bind, and unbindEvents
        // reverses each of these.
        context.attach(this, ResourceRequest.class);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.detach(this, ResourceRequest.class);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        super.unbindEvents();
    }

    /**
     * Performs no locking itself, and every caller already holds the instance lock.
     */
    private Counter getCounter(String ip) {
        return (Counter) connectionCounts.get(ip);
    }

    private final static String[] encryptedStrings;

    static {
        encryptedStrings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
    }

    private static char[] toXorChars(String in) {
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'm';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        // Each character is XORed in place with a key chosen by its position modulo 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 121 : i % 5 == 1 ? 90 : i % 5 == 2 ? 33 : i % 5 == 3 ? 64 : 109;
        return new String(chars).intern();
    }
}
