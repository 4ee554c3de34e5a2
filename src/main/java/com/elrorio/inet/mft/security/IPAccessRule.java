package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

/**
 * Represents an IP access rule.
 */
public final class IPAccessRule {
    /**
     * Control-flow flag checked by the loops of this package.
     */
    public static boolean controlFlag;
    public static boolean singleStepMode;

    public static final String ANY_HOST_MASK_V6 = decodeString(toXorChars(""));
    public static final String ANY_HOST_MASK_V4 = decodeString(toXorChars(""));
    
    /**
     * Wildcard address mask.
     */
    private Wildcard addressMask;

    /**
     * Rule reason.
     */
    private String reason;

    /**
     * Whether the access is allowed by this rule.
     */
    private boolean allowed;

    private static final String[] __stringTable = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Creates an IP access rule which allows any IPv4 host.
     */
    public IPAccessRule() {
        this(ANY_HOST_MASK_V4, __stringTable[2], true);
    }

    /**
     * Creates an IP access rule.
     *
     * @param mask the wildcard address mask.
     * @param reason the rule's reason.
     * @param allowed whether this rule allows the access.
     */
    public IPAccessRule(String mask, String reason, boolean allowed) {
        setAddressMask(mask);
        setReason(reason);
        setAllowed(allowed);
    }

    /**
     * Gets the wildcard address mask.
     *
     * @return the wildcard address mask.
     */
    public synchronized String getAddressMask() {
        return addressMask.getWildcard();
    }

    /**
     * Sets the wildcard address mask to use.
     *
     * @param mask the wildcard address mask.
     */
    public synchronized void setAddressMask(String mask) {
        addressMask = new Wildcard(mask);
    }

    /**
     * Gets the rule's reason.
     *
     * @return the rule's reason.
     */
    public synchronized String getReason() {
        return reason;
    }

    /**
     * Sets the rule's reason.
     *
     * @param reason the rule's reason.
     */
    public synchronized void setReason(String reason) {
        Assert.notNull(reason);

        this.reason = reason;
    }

    /**
     * Checks whether this rule allows the access.
     *
     * @return whether this rule allows the access.
     */
    public synchronized boolean isAllowed() {
        return allowed;
    }

    /**
     * Sets whether this rule allows the access.
     *
     * @param allowed whether this rule allows the access.
     */
    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * Checks whether this rule applies to the specified address.
     *
     * @param address the address to test this rule against.
     * @return whether this rule applies to the specified address.
     */
    public synchronized boolean matches(String address) {
        return addressMask.matches(address);
    }

    /**
     * Checks for wildcard address mask equality.
     *
     * @param o the object to test this one against
     * @return whether o is another IPAccessRule with the same wildcard address
     * mask.
     */
    @Override
    public synchronized boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }

        IPAccessRule that = (IPAccessRule)o;

        return addressMask.equals(that.addressMask);
    }

    /**
     * Gets the wildcard address mask's hash code.
     *
     * @return the wildcard address mask's hash code.
     */
    @Override
    public synchronized int hashCode() {
        return addressMask.hashCode();
    }

    /**
     * Returns a string representation of this IP access rule.
     *
     * @return the address mask, allowed and reason properties' values.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append(addressMask);
        buf.append(__stringTable[0]);
        buf.append(allowed);
        buf.append(__stringTable[1]);
        buf.append(reason);

        return buf.toString();
    }


    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {

            chars[0] ^= 0x39;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-value rolling key
    private static String decodeString(char[] xored) {
        for (int i = 0; i < xored.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 57;
                    break;
            }
            xored[i] = (char) (xored[i] ^ key);
        }
        return new String(xored).intern();
    }
}
