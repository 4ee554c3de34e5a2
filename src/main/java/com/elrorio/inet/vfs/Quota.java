/*
 * Pairs a byte allowance with a reset period. The setters require bytes of zero or more and a
 * period above zero, and the two-argument and copy constructors both pass through them. Only the
 * no-argument constructor skips the checks, leaving both values at zero.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

public class Quota {

    private long bytes;
    private long resetPeriod;
    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public Quota(long bytes, long resetPeriod) {
        setBytes(bytes);
        setResetPeriod(resetPeriod);
    }
    
    public Quota(Quota quota) {
        this(quota.bytes, quota.resetPeriod);
    }

    public Quota() {
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        // Zero bytes passes; -1 fails.
        Assert.greaterOrEqual(bytes, 0L, strings[3]);
        this.bytes = bytes;
    }

    public long getResetPeriod() {
        return resetPeriod;
    }

    public void setResetPeriod(long resetPeriod) {
        // Unlike bytes, zero fails here: the period must be strictly positive.
        Assert.greater(resetPeriod, 0L, strings[2]);
        this.resetPeriod = resetPeriod;
    }

    public String toString() {
        // strings[1] labels bytes and strings[0] labels resetPeriod.
        return strings[1] + bytes + strings[0] + resetPeriod;
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 11);
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char s[]) {
        int i = 0;
        // Each char is XORed in place with one of five fixed values chosen by its index modulo 5;
        // the array is overwritten and the result interned.
        for (int j = s.length; j > i; i++) {
            switch (i % 5) {
                case 0:
                    s[i] = (char)(s[i] ^ 64);
                    break;

                case 1:
                    s[i] = (char)(s[i] ^ 82);
                    break;

                case 2:
                    s[i] = (char)(s[i] ^ 69);
                    break;

                case 3:
                    s[i] = (char)(s[i] ^ 121);
                    break;

                default:
                    s[i] = (char)(s[i] ^ 11);
                    break;
            }
        }

        return new String(s).intern();
    }
}
