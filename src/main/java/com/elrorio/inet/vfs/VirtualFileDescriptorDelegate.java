/*
 * Gives DefaultPersistenceDelegate five property names; an encoder reads those properties and
 * passes their values, in the listed order, as the arguments of the encoded object's constructor.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

/**
 * Persistence delegate that names the constructor properties for Java Beans encoding.
 */
public final class VirtualFileDescriptorDelegate extends DefaultPersistenceDelegate {

    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public VirtualFileDescriptorDelegate() {
        // The order 0, 2, 4, 1, 3 differs from the order in which the strings are declared; only
        // this array order counts, and it must line up one for one with the constructor's
        // parameters.
        super(new String[] { strings[0], strings[2], strings[4], strings[1], strings[3] });
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 51);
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
                    s[i] = (char)(s[i] ^ 59);
                    break;

                case 1:
                    s[i] = (char)(s[i] ^ 1);
                    break;

                case 2:
                    s[i] = (char)(s[i] ^ 106);
                    break;

                case 3:
                    s[i] = (char)(s[i] ^ 112);
                    break;

                default:
                    s[i] = (char)(s[i] ^ 51);
                    break;
            }
        }

        return new String(s).intern();
    }
}
