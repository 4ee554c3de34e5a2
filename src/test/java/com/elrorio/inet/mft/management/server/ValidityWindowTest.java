package com.elrorio.inet.mft.management.server;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A licence limit: the licensed value while the licence holds, the expired value once its date has
 * passed or the clock was set back before the last run.
 */
public class ValidityWindowTest {

    private static final long HOUR = 3600000L;

    private final ValidityWindow limit = new ValidityWindow(25, 0);
    private final long now = System.currentTimeMillis();

    @Test
    public void aLicenceWithoutExpiryKeepsItsLimit() {
        assertEquals(25, limit.valueFor(null, now));
        assertFalse(limit.isBefore(25, null, now));
        assertTrue(limit.isBefore(26, null, now));
    }

    @Test
    public void anExpiredLicenceAllowsNothing() {
        Date expired = new Date(now - HOUR);
        assertEquals(0, limit.valueFor(expired, now - 2 * HOUR));
        assertTrue(limit.isBefore(1, expired, now - 2 * HOUR));
    }

    @Test
    public void aClockSetBackCountsAsExpired() {
        Date valid = new Date(now + 24 * HOUR);
        assertFalse(limit.isBefore(1, valid, now - HOUR));
        assertTrue(limit.isBefore(1, valid, now + HOUR));
    }
}
