package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {

	public static final long DEFAULT_TIMEOUT = 60*1000; // one minute
	public static final int DEFAULT_ATTEMPTS = 3;
	
	private static final String[] messages = new String[] {
        xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
	};

	private int maxAttempts;
	private long maxTimeout;
	private long restoringTimeout;

    public AccountAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout, long restoringTimeout) {
        this.setMaxAttempts(maxAttempts);
        this.setMaxTimeout(maxTimeout);
        this.setRestoringTimeout(restoringTimeout);
    }

    public AccountAuthorizationServiceDescriptor() {
    }

    public int getMaxAttempts() {
        return maxAttempts>0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int attempts) {
        Assert.greater(attempts, 0L, messages[2]);
        maxAttempts = attempts;
    }

    public long getMaxTimeout() {
        return maxTimeout>0 ? maxTimeout : DEFAULT_TIMEOUT;
    }
    
    public void setMaxTimeout(long timeout) {
        Assert.greater(timeout, 0L, messages[3]);
        maxTimeout = timeout;
    }

    public long getRestoringTimeout() {
        return restoringTimeout;
    }

    public void setRestoringTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[1]);
        restoringTimeout = timeout;
    }

    public String toString() {
        return messages[0];
    }

    private static String xorDecode(char[] chars) {
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0 : chars[i] ^= 'N'; break;
                case 1 : chars[i] ^= ' '; break;
                case 2 : chars[i] ^= '\t'; break;
                case 3 : chars[i] ^= '\u000E'; break;
                default: chars[i] ^= '\u001B';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= '\u001B';
        return chars;
    }
}
