package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * MaxDownloadsServiceDescriptor is a ServiceDescriptor that is used to specify
 * max downloaded bytes for reset period.
 * 
 */
public class MaxDownloadsServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.ServiceDescriptor {
    public static final long DEFAULT_VALUE = 104857600L;
    public static final long DEFAULT_PERIOD = 864000000L;
    private long value;
    private long resetPeriod;
    private long transferredBytes;
    private long nextResetTime;
    private static final String messages[] = {
			decodeString(stringToChars("")), decodeString(stringToChars(""))
	};

    /**
     * Creates a new instance of {@link MaxDownloadsServiceDescriptor}.
     *
     * @param value           is value
     * @param resetPeriod     is reset period
     * @param transferedBytes is transfered bytes
     * @param nextResetTime   is next reset time
     */
    public MaxDownloadsServiceDescriptor(long value, long resetPeriod, long transferedBytes, long nextResetTime) {
        setValue(value);
        setResetPeriod(resetPeriod);
        setTransferredBytes(transferedBytes);
        setNextResetTime(nextResetTime);
    }

    /**
     * Creates a new instance of {@link MaxDownloadsServiceDescriptor}.
     */
    public MaxDownloadsServiceDescriptor(long value, long resetPeriod) {
        this(value, resetPeriod, 0L, 0L);
    }

    /**
     * Creates a new instance of {@link MaxDownloadsServiceDescriptor}.
     */
    public MaxDownloadsServiceDescriptor() {
    }

    /**
     * Retrieve value
     *
     * @return value
     */
    public long getValue() {
        return value > 0L ? value : DEFAULT_VALUE;
    }

    /**
     * Change value
     *
     * @param value is value
     */
    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    /**
     * Retrieve reset period
     *
     * @return reset period
     */
    public long getResetPeriod() {
        return (resetPeriod > 0L) ? resetPeriod : DEFAULT_PERIOD;
    }

    /**
     * Change reset period
     *
     * @param resetPeriod is reset period
     */
    public void setResetPeriod(long resetPeriod) {
        Assert.greater(resetPeriod, 0L, messages[0]);
        this.resetPeriod = resetPeriod;
    }

    /**
     * Retrieve transferred bytes
     *
     * @return transferred bytes
     */
    public long getTransferredBytes() {
        return transferredBytes;
    }

    /**
     * Change transferred bytes
     *
     * @param transferredBytes is transferred bytes
     */
    public void setTransferredBytes(long transferredBytes) {
        Assert.greaterOrEqual(transferredBytes, 0L, messages[0]);
        this.transferredBytes = transferredBytes;
    }

    /**
     * Retrieve Next reset time
     *
     * @return next reset time
     */
    public long getNextResetTime() {
        return nextResetTime;
    }

    /**
     * Change next reset time
     *
     * @param nextResetTime is next reset time
     */
    public void setNextResetTime(long nextResetTime) {
        Assert.greaterOrEqual(nextResetTime, 0L, messages[0]);
        this.nextResetTime = nextResetTime;
    }

    @Override
    public String toString() {
        return messages[1];
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x47);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
