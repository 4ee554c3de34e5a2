/*
 * Base for directory listings read from a line channel. Subclasses report through isValid whether
 * a load may go ahead and do the work in load, where they call validate first and pass the server
 * reply to checkError. The static initializer builds one fixed message with the two XOR helpers,
 * and validate uses it.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;

public abstract class AbstractListing {

    private static final String decoded;

    public abstract boolean isValid();

    public abstract void load(LineChannel channel) throws ClientException;

    /**
     * Throws a ClientException carrying the whole reply when it begins with either of the two
     * prefixes. Otherwise it returns quietly, so the caller can go on to parse the reply.
     */
    protected void checkError(String response) throws ClientException {
        if (response.startsWith("") || response.startsWith("")) {
            throw new ClientException(response);
        }
    }

    protected void validate() {
        // Hands the subclass's isValid() result and the fixed message to Assert.isValidState,
        // which decides what happens on false.
        Assert.isValidState(isValid(), decoded);
    }

    /**
     * Only a one-character input is masked here, with 118; longer inputs come back as their plain
     * char array, which xorDecode then changes in place.
     */
    private static char[] xorChars(String xorCode) {
        char[] c = xorCode.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 118);
        }
        return c;
    }

    /**
     * Each char is XORed with a key picked by its position modulo 5 (68, 14, 113, 59, 118), so the
     * key sequence repeats every five chars. The result is interned.
     */
    private static String xorDecode(char[] c) {
        for (int i = 0, size = c.length; i < size; i++) {
            int xorIndex = i % 5;
            switch (xorIndex) {
                case 0:
                    c[i] = (char) (c[i] ^ 68);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 14);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ 113);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ 59);
                    break;
                default:
                    c[i] = (char) (c[i] ^ 118);
            }

        }
        return new String(c).intern();
    }

    static {
        decoded = xorDecode(xorChars(""));
    }
}
