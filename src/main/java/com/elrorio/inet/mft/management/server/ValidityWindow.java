/*
 * Chooses between two fixed long values depending on whether an issue date and an expiry time
 * count as expired. valueFor returns the chosen value, and isBefore compares it with a given
 * value.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Date;

public class ValidityWindow {

    private final long fallbackValue;
    private final long activeValue;
    public static boolean enabled = false;

    public ValidityWindow(long fallbackValue, long activeValue) {
        this.fallbackValue = fallbackValue;
        this.activeValue = activeValue;
    }

    public long valueFor(Date issued, long expiry) {
        return isExpired(issued, expiry) ? activeValue : fallbackValue;
    }

    /**
     * True when the chosen value is below the given one; for example, a fallback of 25 against a
     * value of 30 gives true.
     */
    public boolean isBefore(long value, Date issued, long expiry) {
        return isExpired(issued, expiry) ? activeValue < value : fallbackValue < value;
    }

    /**
     * A null issue date never counts as expired, so the fallback value applies.
     */
    private boolean isExpired(Date issued, long expiry) {
        if (issued == null) {
            return false;
        }
        long issuance = issued.getTime();
        long currentTime = System.currentTimeMillis();
        // Counts as expired when the issue time is before now or when now is before the expiry
        // time.
        return issuance < currentTime || currentTime < expiry;
    }

}
