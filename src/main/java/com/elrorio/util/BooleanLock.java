package com.elrorio.util;

/**
 * A boolean value that threads can wait on; the waits end early, leaving the interrupt flag set,
 * when the waiting thread is interrupted.
 */
public class BooleanLock {

    private boolean value;

    public BooleanLock(boolean value) {
        this.value = value;
    }

    public synchronized void setValue(boolean value) {
        if (this.value != value) {
            this.value = value;
            notifyAll();
        }
    }

    public synchronized boolean isTrue() {
        return value;
    }

    public synchronized boolean isFalse() {
        return !value;
    }

    public void waitUntilTrue() {
        waitUntil(true, 0L);
    }

    /** @return whether the value became true within the timeout (milliseconds) */
    public boolean waitUntilTrue(long timeout) {
        return waitUntil(true, timeout);
    }

    public void waitUntilFalse() {
        waitUntil(false, 0L);
    }

    public boolean waitUntilFalse(long timeout) {
        return waitUntil(false, timeout);
    }

    private synchronized boolean waitUntil(boolean wanted, long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (value != wanted) {
                long left = end - System.currentTimeMillis();
                if (timeout > 0L && left <= 0L) {
                    break;
                }
                wait(timeout > 0L ? left : 0L);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return value == wanted;
    }

}
