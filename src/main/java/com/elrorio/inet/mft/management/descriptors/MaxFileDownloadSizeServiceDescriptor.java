package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * MaxFileDownloadSizeServiceDescriptor is a ServiceDescriptor that is used to specify
 * max file download limit.
 *
 */
public class MaxFileDownloadSizeServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.ServiceDescriptor {
    public static final long DEFAULT_VALUE = 10485760L;
    private long value;
    private static final String messages[] = {
			decodeString(stringToChars("")), decodeString(stringToChars(""))
	};

    /**
     * Creates a new MaxFileDownloadSize service descriptor.
     *
     * @param value is value.
     */
    public MaxFileDownloadSizeServiceDescriptor(long value) {
        setValue(value);
    }

    /**
     * Creates a new MaxFileDownloadSize service descriptor.
     */
    public MaxFileDownloadSizeServiceDescriptor() {
    }

    /**
     * Returns MaxFileDownload value that is allowed to download.
     *
     * @return MaxFileDownload value that is allowed to download.
     */
    public long getValue() {
        return value > 0L ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[0]);
        this.value = value;
    }

    @Override
    public String toString() {
        return messages[1];
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x10);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
