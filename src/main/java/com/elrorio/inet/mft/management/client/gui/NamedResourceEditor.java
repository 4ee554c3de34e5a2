/*
 * Passes a default name, decoded and interned once at class load, to the ClassNameRenderer
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

public class NamedResourceEditor extends ClassNameRenderer {

    /**
     * Decoded during class initialization, so every instance passes the same interned string.
     */
    private static final String defaultName = xorString(xorChars(""));

    public NamedResourceEditor() {
        super(defaultName);
    }

    private static char[] xorChars(String stringToXor) {
        char[] arr = stringToXor.toCharArray();
        // Only a one-character input gets the extra XOR with a fixed character.
        if (arr.length == 1) {
            arr[0] = (char) (arr[0] ^ 'q');
        }
        return arr;
    }

    private static String xorString(char[] arr) {
        for (int i = 0, len = arr.length; i < len; i++) {
            char c = arr[i];
            int xor;
            // The key repeats every five characters; position 3 or 8, for example, is XORed with
            // 102.
            switch (i % 5) {
                case 0:
                    xor = 32;
                    break;
                case 1:
                    xor = 29;
                    break;
                case 2:
                    xor = 53;
                    break;
                case 3:
                    xor = 102;
                    break;
                default:
                    xor = 113;
                    break;
            }
            arr[i] = ((char) (c ^ xor));
        }
        return new String(arr).intern();
    }
}
