/*
 * Holds a size limit and a running total. DirectoryChangeTracker resets the total on each snapshot
 * and raises it by file lengths and chunk positions, and isExceeded compares the two. Assertions
 * require a non-negative limit and non-negative increments.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;

public class DirectoryQuota {

    private long value;
    private long currentValue;
    // XOR-encoded string table
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};

    public DirectoryQuota(long value, long currentValue) {
        setValue(value);
        setCurrentValue(currentValue);
    }

    public DirectoryQuota(long value) {
        this(value, 0);
    }

    /**
     * Copies only the limit; the source's running total is not carried over, so the copy starts at
     * zero.
     */
    public DirectoryQuota(DirectoryQuota quota) {
        this(quota.value);
    }

    /**
     * Leaves both fields at zero and skips the assertions, so a quota built this way counts as
     * exceeded at once because 0 <= 0.
     */
    @SuppressWarnings("UnusedDeclaration") public DirectoryQuota() {}

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        Assert.greaterOrEqual(value, 0L, strings[0]);
        this.value = value;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        // Unlike updateCurrentValue, this does no check, so any value, including a negative one,
        // is stored.
        this.currentValue = currentValue;
    }
    
    public void updateCurrentValue(long increment){
    	Assert.greaterOrEqual(increment, 0L, strings[3]);
    	this.currentValue += increment;
    }

    public boolean isExceeded() {
        // Exceeded at equality: a limit of 100 with a total of 100 is exceeded. A limit of 0 is
        // exceeded even for an empty directory.
        return (value <= currentValue);
    }

    @Override public String toString() {
        return strings[2]
                + value
                + strings[1] + currentValue
                + '}';
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index mod 5 and interns the result;
     * toChars applies an extra XOR to one-character strings first.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
