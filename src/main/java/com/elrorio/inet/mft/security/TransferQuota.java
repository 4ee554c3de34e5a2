/*
 * Tracks bytes transferred against a limit over a repeating period. onBytesTransferred adds to the
 * count, and onTimer clears it once the current time reaches nextResetTime, moving that time to
 * now plus resetPeriod. isExceeded compares the count with the limit. The four-argument
 * constructor calls onTimer, so a reset time that has already passed clears the count at
 * construction.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.vfs.Quota;
import com.elrorio.util.Assert;

public class TransferQuota {
    /**
     * setValue requires this to be above zero, but the no-argument constructor leaves it at 0, so
     * isExceeded is true (0 >= 0) until a value is set.
     */
    private long limit;
    private long resetPeriod;
    /**
     * volatile lets the unsynchronized getter and isExceeded see the latest count, while += runs
     * only in synchronized methods because it is not atomic.
     */
    private volatile long transferredBytes;
    /**
     * Absolute time compared with System.currentTimeMillis, so it is in epoch milliseconds.
     */
    private long nextResetTime;
    private static final String encodedString = decodeString(toXorChars(""));

    public TransferQuota() {
    }

    public TransferQuota(long value, long resetPeriod, long transferredBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferredBytes);
        setNextResetTime(nextResetTime);
        // Example: a nextResetTime of 0 is always in the past, so the count is set to 0 and the
        // first period starts now.
        onTimer();
    }

    public TransferQuota(Quota quota) {
        // Passes 0 for both transferred bytes and reset time, so the first period starts at
        // construction.
        this(quota.getBytes(), quota.getResetPeriod(), 0, 0);
    }

    public TransferQuota(TransferQuota originalQuota, Quota limitQuota) {
        // Keeps the count and reset time of the old quota but takes the limit and period from the
        // new Quota; if the old reset time has passed, the constructor's onTimer clears the count.
        this(limitQuota.getBytes(), limitQuota.getResetPeriod(), originalQuota.getTransferredBytes(), originalQuota.getNextResetTime());
    }

    public long getValue() {
        return limit;
    }

    public void setValue(long value) {
        // The limit must be above zero.
        Assert.greater(value, 0L, encodedString);

        this.limit = value;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        // The period must be above zero; at zero, each onTimer call after the reset time would set
        // the next reset to the current time.
        Assert.greater(resetPeriod, 0L, encodedString);

        this.resetPeriod = resetPeriod;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        // Zero is allowed and negative counts are rejected; onBytesTransferred does no such check.
        Assert.greaterOrEqual(transferredBytes, 0L, encodedString);

        this.transferredBytes = transferredBytes;
    }

    public long getNextResetTime() {
        return nextResetTime;
    }

    public void setNextResetTime(long nextResetTime) {
        this.nextResetTime = nextResetTime;
    }

    /**
     * Reaching the limit counts as exceeded: with limit 100, a count of exactly 100 returns true.
     */
    public boolean isExceeded() {
        return transferredBytes >= limit;
    }

    /**
     * Example: nextResetTime 5000, current time 5200 and period 1000 give a new nextResetTime of
     * 6200 and a count of 0; the next period starts from when this ran, not from 5000.
     */
    public synchronized void onTimer() {
        long currentTime = System.currentTimeMillis();

        if (nextResetTime <= currentTime) {
            nextResetTime = currentTime + resetPeriod;
            transferredBytes = 0;
        }
    }

    /**
     * Adds the given amount as is, with no range check.
     */
    public synchronized void onBytesTransferred(long bytesTransferred) {
        transferredBytes += bytesTransferred;
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed constant; any other length comes
     * back as its characters unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {

            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-value rolling key
    private static String decodeString(char[] xored) {
        // Rewrites the array in place with the key selected by index modulo five and returns the
        // interned string.
        for (int i = 0; i < xored.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 46;
                    break;
            }
            xored[i] = (char) (xored[i] ^ key);
        }
        return new String(xored).intern();
    }

}
