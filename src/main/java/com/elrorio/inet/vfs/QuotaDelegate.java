/*
 * Gives DefaultPersistenceDelegate two property names; an encoder reads those properties and
 * passes their values, in the listed order, as the arguments of the encoded object's constructor.
 */
package com.elrorio.inet.vfs;

import java.beans.DefaultPersistenceDelegate;

/**
 * Persistence delegate that names the constructor properties for Java Beans encoding.
 */
public final class QuotaDelegate extends DefaultPersistenceDelegate {

    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

    public QuotaDelegate() {
        // strings[1] comes first and strings[0] second; this order must match the constructor's
        // parameter order, or a decoded object would be built with its two arguments swapped.
        super(new String[] { strings[1], strings[0] });
    }

    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 95);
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
                    s[i] = (char)(s[i] ^ 60);
                    break;

                case 1:
                    s[i] = (char)(s[i] ^ 79);
                    break;

                case 2:
                    s[i] = (char)(s[i] ^ 65);
                    break;

                case 3:
                    s[i] = (char)(s[i] ^ 35);
                    break;

                default:
                    s[i] = (char)(s[i] ^ 95);
                    break;
            }
        }

        return new String(s).intern();
    }
}
