package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * IPAuthorizationServiceDescriptor is a Service Descriptor that is used to set max number
 * of failed attempts and blocking time of suspicious IP.
 * 
 */
public class IPAuthorizationServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.ServiceDescriptor {
    public static final int DEFAULT_ATTEMPTS = 3;

    public static final long DEFAULT_TIMEOUT = 60 * 1000;
    
    private int maxAttempts;
    private long maxTimeout;
    private long restoringTimeout;
    private static final String messages[] = {
			decodeString(stringToChars("")),
			decodeString(stringToChars("")),
			decodeString(stringToChars(""))
	};

    /**
     * Creates a new IP authorization service descriptor.
     *
     * @param maxAttempts      max failed attempts
     * @param maxTimeout       suspicious host block interval
     * @param restoringTimeout restoring timeout
     */
    public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
        setRestoringTimeout(restoringTimeout);
    }

    /**
     * Creates a new IP authorization service descriptor.
     */
    public IPAuthorizationServiceDescriptor() {
    }

    /**
     * Returns max failed attempts.
     * @return max failed attempts.
     */
    public int getMaxAttempts() {
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }
    
    public void setMaxAttempts(int maxAttempts) {
        Assert.greater(maxAttempts, 0L, messages[0]);
        this.maxAttempts = maxAttempts;
    }

    /**
     * Returns suspicious host block interval
     * @return suspicious host block interval.
     */
    public long getMaxTimeout() {
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }
    
    public void setMaxTimeout(long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[0]);
        this.maxTimeout = maxTimeout;
    }

    /**
     * Returns restoring timeout.
     * 
     * @return restoring timeout.
     */
    public long getRestoringTimeout() {
        return restoringTimeout;
    }
    
    public void setRestoringTimeout(long restoringTimeout) {
        Assert.greaterOrEqual(restoringTimeout, 0L, messages[1]);
        this.restoringTimeout = restoringTimeout;
    }

    @Override
    public String toString() {
        return messages[2];
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x69);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
