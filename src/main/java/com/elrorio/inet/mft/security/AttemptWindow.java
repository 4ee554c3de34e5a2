/*
 * Counts attempts against a fixed maximum inside a time window that opens at construction. Callers
 * record attempts, then check the limit and the expiry, and every method runs under the object's
 * lock.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Limit;

public final class AttemptWindow {

    private final Limit attemptLimit;
    private long expiryTime;

    public AttemptWindow(int maxAttempts, long duration) {
        this.attemptLimit = new Limit(maxAttempts);
        // The expiry is an absolute wall-clock time fixed once here, and no method moves it
        // afterwards.
        this.expiryTime = System.currentTimeMillis() + duration;
    }

    public synchronized void recordAttempt() {
        attemptLimit.increment();
    }

    public synchronized boolean isLimitExceeded() {
        return attemptLimit.isExceeded();
    }

    public synchronized boolean isExpired() {
        // The comparison is strict, so the window still counts as open at exactly expiryTime.
        return expiryTime < System.currentTimeMillis();
    }
}
