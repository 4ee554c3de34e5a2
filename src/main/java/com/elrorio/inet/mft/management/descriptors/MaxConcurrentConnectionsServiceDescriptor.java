package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * MaxConcurrentConnectionsServiceDescriptor is a ServiceDescriptor that is used to specify
 * max concurrent connection.
 *  
 */
public class MaxConcurrentConnectionsServiceDescriptor implements com.elrorio.inet.mft.management.descriptors.ServiceDescriptor {
    public static final int DEFAULT_VALUE = 1000;
    private int value;
    private static final String messages[] = {
			decodeString(stringToChars("")),
			decodeString(stringToChars(""))
	};

    /**
     * Creates a new MaxConcurrentConnections service descriptor.
     *
     * @param value is value
     */
    public MaxConcurrentConnectionsServiceDescriptor(int value) {
        setValue(value);
    }

    /**
     * Creates a new MaxConcurrentConnections service descriptor.
     */
    public MaxConcurrentConnectionsServiceDescriptor() {
    }

    /**
     * Returns max concurrent connections.
     * @return max concurrent connections
     */
    public int getValue() {
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value) {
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
            chars[0] = (char)(chars[0] ^ 0x2b);
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
