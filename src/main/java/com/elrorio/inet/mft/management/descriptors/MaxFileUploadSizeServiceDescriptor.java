package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * MaxFileUploadSizeServiceDescriptor is a ServiceDescriptor that is used to specify
 * max file upload limit.
 *  
 */
public class MaxFileUploadSizeServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.ServiceDescriptor {
    public static final long DEFAULT_VALUE = 10485760L;
    private long value;
    private static final String messages[] = {
			decodeString(stringToChars("")), decodeString(stringToChars(""))
	};

    /**
     * Creates a new MaxFileUploadSize service descriptor.
     *
     * @param value is value
     */
    public MaxFileUploadSizeServiceDescriptor(long value) {
        setValue(value);
    }

    /**
     * Creates a new MaxFileUploadSize service descriptor.
     */
    public MaxFileUploadSizeServiceDescriptor() {
    }

    /**
     * Returns MaxFileUpload value that is allowed to upload.
     *
     * @return MaxFileUpload value that is allowed to upload.
     */
    public long getValue() {
        return value > 0L ? value : DEFAULT_VALUE;
    }

    public void setValue(long value) {
        Assert.greater(value, 0L, messages[1]);
        this.value = value;
    }

    @Override
    public String toString() {
        return messages[0];
    }

    private static char[] stringToChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x5f);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
