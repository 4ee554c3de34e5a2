package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Counts failed logins per client IP, blocks an IP once its limit is exceeded
 * and schedules its release after the block time.
 */
public class LoginBlocker extends DomainService implements UserLoginEvent.Handler, CurrentTimeHandler {

    private static final String blockReason;

    private final Map attemptsByIp;
    private final Set pendingUnblocks;
    private final int maxAttempts;
    private final long windowMillis;
    private final long blockMillis;

    public LoginBlocker(EventContext context, int maxAttempts, long windowMillis, long blockMillis) {
        super(context);
        boolean singleStep = IPAccessRule.singleStepMode;
        Assert.greaterOrEqual(maxAttempts, 0L, encryptedStrings[5]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(windowMillis, 0L, encryptedStrings[3]);
        this.windowMillis = windowMillis;
        Assert.greaterOrEqual(blockMillis, 0L, encryptedStrings[2]);
        this.blockMillis = blockMillis;
        this.attemptsByIp = new HashMap();
        this.pendingUnblocks = new HashSet();
        logger2.log(Level.INFO, encryptedStrings[4] + this.context);
        bindEvents();
        if (AbstractEvent.toggled) {
            IPAccessRule.singleStepMode = !singleStep;
        }
    }

    public int getMaxAttempts() {
        return this.maxAttempts;
    }

    public long getWindowMillis() {
        return this.windowMillis;
    }

    public long getBlockMillis() {
        return this.blockMillis;
    }

    public void handle(UserLoginEvent event) {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized (this) {
            boolean increase = true;
            if (event.isSuccess()) {
                attemptsByIp.remove(ip);
                increase = IPAccessRule.singleStepMode;
            }
            if (!(increase)) {
                return;
            }
            AttemptWindow attempts = (AttemptWindow) attemptsByIp.get(ip);
            if (attempts == null) {
                attempts = new AttemptWindow(maxAttempts, windowMillis);
                attemptsByIp.put(ip, attempts);
            }
            attempts.recordAttempt();
            if (attempts.isLimitExceeded()) {
                blockIp(ip);
            }
        }
    }

    public synchronized void handle(CurrentTimeEvent event) {
        expireBlocks();
        retryPendingUnblocks();
    }

    private void expireBlocks() {
        boolean singleStep = IPAccessRule.singleStepMode;
        for (Iterator iterator = attemptsByIp.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            AttemptWindow window = (AttemptWindow) entry.getValue();
            if (window.isLimitExceeded()) {
                blockIp((String) entry.getKey());
                if (singleStep && window.isExpired()) {
                    iterator.remove();
                }
            } else if (window.isExpired()) {
                iterator.remove();
            }
            if (singleStep) {
                return;
            }
        }
    }

    private void retryPendingUnblocks() {
        boolean singleStep = IPAccessRule.singleStepMode;
        if (blockMillis == 0) {
            return;
        }
        for (Iterator iterator = pendingUnblocks.iterator(); iterator.hasNext();) {
            ExpiringKey key = (ExpiringKey) iterator.next();
            if (!key.isExpired()) {
                continue;
            }
            try {
                key.execute(context);
                iterator.remove();
            } catch (Exception ex) {
                logger2.log(Level.WARNING, encryptedStrings[0], ex);
            }
            if (singleStep) {
                return;
            }
        }
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(UserLoginEvent.class, this);
        context.bind(CurrentTimeEvent.class, this);
    }


    @Override
    protected synchronized void unbindEvents() {
        context.unbind(UserLoginEvent.class, this);
        context.unbind(CurrentTimeEvent.class, this);
        super.unbindEvents();
    }

    private void blockIp(String ip) {
        attemptsByIp.remove(ip);
        try {
            new UserCredentialsEvent(context, ip, blockReason).dispatch();
            scheduleUnblock(ip);
            IPBlockedEvent blockedEvent = new IPBlockedEvent(context, ip);
            blockedEvent.fire();
        } catch (HandleException ex) {
            logger2.log(Level.WARNING, encryptedStrings[1], ex);
        }
    }

    private void scheduleUnblock(String ip) {
        if (blockMillis > 0) {
            ExpiringKey expiringKey = new ExpiringKey(ip, blockMillis, null);
            pendingUnblocks.add(expiringKey);
        }
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    private final static String[] encryptedStrings;

    static {
        blockReason = xorDecode(toXorChars(""));
        encryptedStrings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };
    }

    private static char[] toXorChars(String in) {
        char[] result = in.toCharArray();
        if (result.length == 1) {
            result[0] ^= '9';
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) chars[i] ^= i % 5 == 0 ? 16 : i % 5 == 1 ? 110 : i % 5 == 2 ? 29 : i % 5 == 3 ? 8 : 57;
        return new String(chars).intern();
    }
}
