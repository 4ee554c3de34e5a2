/*
 * Counts login attempts per login name and disables an account once its attempt window reports
 * that the limit has been passed, then can re-enable it later. Login events feed AttemptWindow
 * objects held in a map keyed by login, and a successful login removes that login's record.
 * Current-time events sweep both the attempt map and a set of pending DelayedAccountEnable
 * entries. Disabling fetches the account through a posted AccountRequest, clears its enabled flag,
 * dispatches AccountEvent, schedules an unlock and fires AccountDisabledEvent. The map and the set
 * are touched only under this instance's monitor.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public final class LoginLockoutMonitor extends DomainService implements UserLoginEvent.Handler, CurrentTimeHandler {
    private final int maxAttempts;
    /**
     * Passed to each new AttemptWindow together with maxAttempts; this class does not interpret it
     * itself.
     */
    private final long failureWindow;
    /**
     * Zero turns automatic re-enabling off: scheduleUnlock adds nothing and releaseExpiredLocks
     * returns at once.
     */
    private final long lockDuration;
    /**
     * Login name to AttemptWindow, created lazily on a login's first counted attempt.
     */
    private final Map attempts;
    /**
     * DelayedAccountEnable entries waiting to re-enable accounts; an entry stays here until its
     * enableAccount call succeeds.
     */
    private final Set pendingUnlocks;
    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public LoginLockoutMonitor(Domain domain, int maxAttempts, long failureWindow, long lockDuration) {
        super(domain);

        // The three limits are checked against zero, so zero is accepted for each but a negative
        // value is not.
        Assert.greaterOrEqual(maxAttempts, 0L, encodedStrings[2]);

        this.maxAttempts = maxAttempts;

        Assert.greaterOrEqual(failureWindow, 0L, encodedStrings[5]);

        this.failureWindow = failureWindow;

        Assert.greaterOrEqual(lockDuration, 0L, encodedStrings[4]);

        this.lockDuration = lockDuration;

        attempts = new HashMap();
        pendingUnlocks = new HashSet();

        logger2.log(Level.INFO, encodedStrings[3] + context);

        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getFailureWindow() {
        return failureWindow;
    }

    public long getLockDuration() {
        return lockDuration;
    }

    /**
     * The whole update runs under the monitor, so two events for one login cannot both create a
     * window or both miss the limit check.
     */
    public void handle(UserLoginEvent e) {
        String login = e.getUsername();

        synchronized (this) {
            if (e.isSuccess()) {
                attempts.remove(login);

                if (!IPAccessRule.controlFlag) {
                    return;
                }
            }

            // Created on demand with the monitor's limits, so a login with no failures takes no
            // map entry.
            AttemptWindow window = (AttemptWindow) attempts.get(login);

            if (window == null) {
                window = new AttemptWindow(maxAttempts, failureWindow);

                attempts.put(login, window);
            }

            window.recordAttempt();

            if (window.isLimitExceeded()) {
                // disableAccount also removes this login's window, so the next attempt starts
                // counting in a fresh window.
                disableAccount(login);
            }
        }
    }

    /**
     * Failure records are checked before locks are released, and both helpers run inside this
     * block because neither is synchronized itself.
     */
    public void handle(CurrentTimeEvent e) {
        synchronized (this) {
            checkFailureRecords();
            releaseExpiredLocks();
        }
    }

    /**
     * Entries are removed through the iterator only after enableAccount succeeds; a failing entry
     * is logged at WARNING and tried again on the next time event.
     */
    private void releaseExpiredLocks() {
        boolean sa = IPAccessRule.controlFlag;
        
        if (lockDuration == 0) {
            return;
        }

        for (Iterator i = pendingUnlocks.iterator(); i.hasNext(); ) {
            DelayedAccountEnable action = (DelayedAccountEnable) i.next();

            if (!action.isExpired()) {
                continue;
            }

            try {
                action.enableAccount(context);

                i.remove();
            } catch (Exception e) {
                logger2.log(Level.WARNING, encodedStrings[0], e);
            }

            if (sa) {
                break;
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

    /**
     * A window over its limit leads to disabling the account, and windows reporting isExpired are
     * dropped through the iterator so old logins do not stay in the map.
     */
    private void checkFailureRecords() {
        boolean sa = IPAccessRule.controlFlag;
        
        for (Iterator i = attempts.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            AttemptWindow attemptWindow = (AttemptWindow) entry.getValue();

            if (attemptWindow.isLimitExceeded()) {
                disableAccount((String) entry.getKey());

                if (!sa) {
                    continue;
                }
            }

            if (attemptWindow.isExpired()) {
                i.remove();
            }

            if (sa) {
                break;
            }
        }
    }

    /**
     * The record is removed first, so counting restarts even when the lookup then fails. Only an
     * account that exists and is still enabled is changed, so an account that is already disabled
     * gets no second event and no second unlock. Any exception is logged at WARNING and not
     * rethrown.
     */
    private void disableAccount(String login) {
        attempts.remove(login);

        try {
            AccountRequest request = new AccountRequest(login);
            Account account = context.post(request).getAccount();

            if (account != null && account.isEnabled()) {
                account.setEnabled(false);

                new AccountEvent(context, account).dispatch();

                // Scheduled before AccountDisabledEvent fires, so listeners of that event run with
                // the unlock already queued.
                scheduleUnlock(account);

                new AccountDisabledEvent(context, account).fire();
            }
        } catch (Exception e) {
            logger2.log(Level.WARNING, encodedStrings[1] + context);
        }
    }

    private void scheduleUnlock(Account account) {
        if (lockDuration > 0) {
            // Stores the login name rather than the Account object, and the entry is built from
            // lockDuration.
            pendingUnlocks.add(new DelayedAccountEnable(account.getLogin(), lockDuration));
        }
    }

    /**
     * Only a one-character input is changed here, by XOR with a fixed constant; any other length
     * comes back as its characters unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {

            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-value rolling key
    private static String xorDecode(char[] xored) {
        // Rewrites the given array in place with the key picked by index modulo five, and returns
        // the interned string.
        for (int i = 0; i < xored.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 126;
                    break;
            }
            xored[i] = (char) (xored[i] ^ key);
        }
        return new String(xored).intern();
    }
}
