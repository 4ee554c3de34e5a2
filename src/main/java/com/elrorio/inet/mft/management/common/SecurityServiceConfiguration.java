/*
 * Holds IP access rules plus authentication and restoring limits, and each setter checks its value
 * with Assert before storing it. The five-argument constructor sends every value through those
 * setters, so it applies the same checks. The no-argument constructor skips them and leaves every
 * field null until a setter runs. Assertion messages come from the messages table, which
 * toXorChars and decodeString build once at class load.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

public class SecurityServiceConfiguration {
    private IPAccessRule[] rules;
    private Long authenticationTimeout;
    private Integer maxAuthenticationAttempts;
    private Long maxAuthenticationTimeout;
    private Long restoringTimeout;

    /**
     * Indexed by the setters: 0 for both authentication timeouts, 1 for the restoring timeout and
     * 2 for the attempt limit.
     */
    private static final String[] messages = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    public SecurityServiceConfiguration(IPAccessRule[] rules, Long authenticationTimeout, Integer maxAuthenticationAttempts,
                                        Long maxAuthenticationTimeout, Long restoringTimeout) {
        setRules(rules);
        setAuthenticationTimeout(authenticationTimeout);
        setMaxAuthenticationAttempts(maxAuthenticationAttempts);
        setMaxAuthenticationTimeout(maxAuthenticationTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    public SecurityServiceConfiguration() {
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public void setRules(IPAccessRule[] rules) {
        // Only null is tested, so the rules array is stored as the caller passed it.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public Long getAuthenticationTimeout() {
        return authenticationTimeout;
    }

    public void setAuthenticationTimeout(Long authenticationTimeout) {
        // The condition accepts null, meaning unset, or a value above zero, so 0 or -5 fails while
        // 1 passes.
        Assert.isTrue(authenticationTimeout == null || authenticationTimeout > 0, messages[0]);
        this.authenticationTimeout = authenticationTimeout;
    }

    public Integer getMaxAuthenticationAttempts() {
        return maxAuthenticationAttempts;
    }

    public void setMaxAuthenticationAttempts(Integer maxAuthenticationAttempts) {
        // Same rule as the timeouts: null or at least 1 attempt.
        Assert.isTrue(maxAuthenticationAttempts == null || maxAuthenticationAttempts > 0, messages[2]);
        this.maxAuthenticationAttempts = maxAuthenticationAttempts;
    }

    public Long getMaxAuthenticationTimeout() {
        return maxAuthenticationTimeout;
    }

    public void setMaxAuthenticationTimeout(Long maxAuthenticationTimeout) {
        Assert.isTrue(maxAuthenticationTimeout == null || maxAuthenticationTimeout > 0, messages[0]);
        this.maxAuthenticationTimeout = maxAuthenticationTimeout;
    }

    public Long getRestoringTimeout() {
        // An unset restoring timeout reads as 0, so this getter never returns null, unlike the
        // other getters.
        return restoringTimeout != null ? restoringTimeout : new Long(0);
    }

    public void setRestoringTimeout(Long restoringTimeout) {
        // Unlike the other timeouts, zero passes here; the test is made on intValue() of the Long.
        Assert.isTrue(restoringTimeout == null || restoringTimeout.intValue() >= 0, messages[1]);
        this.restoringTimeout = restoringTimeout;
    }

    /**
     * Changes the character only for single-character input, XORing it with 0x4a; input of any
     * other length is returned unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x4a;
        }
        return xorChars;
    }

    /**
     * XORs each char in place with one of five keys picked by index mod 5, so index 4 uses 0x4a
     * and index 6 uses 0x7e (6 % 5 = 1). It then returns the interned String.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            char c = string[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x36;
                    break;
                case 1:
                    key = 0x7e;
                    break;
                case 2:
                    key = 0x46;
                    break;
                case 3:
                    key = 0x75;
                    break;
                default:
                    key = 0x4a;
            }
            string[i] = (char) (c ^ key);
        }
        return new String(string).intern();
    }

}
