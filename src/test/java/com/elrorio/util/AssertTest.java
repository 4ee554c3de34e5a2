package com.elrorio.util;

import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Assert's ranges include or exclude their bounds as named; state checks fail differently from
 * argument checks.
 */
public class AssertTest {

    private static void rejects(Runnable check) {
        try {
            check.run();
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rangesAndBounds() {
        Assert.inRangeInclusive(65535, 1, 65535, "port");
        Assert.inRangeExclusive(1, 0, 65536, "port");
        Assert.isValidPort(1);
        rejects(new Runnable() { public void run() { Assert.inRangeExclusive(0, 0, 65536, "port"); } });
        rejects(new Runnable() { public void run() { Assert.greater(0, 0, "count"); } });
        rejects(new Runnable() { public void run() { Assert.isValidPort(65536); } });
        rejects(new Runnable() { public void run() { Assert.isValidString(""); } });
        rejects(new Runnable() { public void run() { Assert.isValidArray(new byte[4], 2, 3); } });
        rejects(new Runnable() { public void run() { Assert.isContained("ftps", new String[] {"ftp"}, "type"); } });
    }

    @Test(expected = IllegalStateException.class)
    public void stateCheckFailsAsState() {
        Assert.isValidState(false, "not configured");
    }
}
