package com.elrorio.util;

/**
 * A span of time that starts when it is created.
 */
public class Timeout {

    private final long end;

    /** @param millis the span in milliseconds */
    public Timeout(long millis) {
        Assert.greaterOrEqual(millis, 0L, "negative timeout");
        end = System.currentTimeMillis() + millis;
    }

    public boolean isExceeded() {
        return System.currentTimeMillis() >= end;
    }

    /** Sleeps until the span is over (or the thread is interrupted). */
    public void waitUntilExceeded() {
        try {
            long left;
            while ((left = end - System.currentTimeMillis()) > 0L) {
                Thread.sleep(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
