/*
 * A renderer whose only configuration is a fixed title passed to ClassNameRenderer at
 * construction. The title is computed once when the class loads and is shared by every instance.
 */
package com.elrorio.inet.mft.management.client.gui;

class SettingsNode extends ClassNameRenderer {

    private static final String title = xorString(xorChars(""));

    public SettingsNode() {
        super(title);
    }

    // First step of decoding an obfuscated string constant
    private static char[] xorChars(String s) {
        // The characters are copied out of the string. Only a one-character array is then changed,
        // in place.
        char[] arr = s.toCharArray();

        if ( arr.length == 1 ){
            arr[0] = (char) (arr[0] ^ 42);
        }

        return  arr;
    }

    // XORs each character with a repeating five-value key
    private static String xorString(char[] arr) {
        // Each character is XORed in place with the key slot i % 5. The result is interned before
        // becoming the shared title.
        for (int i = 0, arrLength = arr.length;i < arrLength;i++){
            int r;

            switch (i % 5) {
                case 0: {
                    r = 40;
                    break;
                }
                case 1: {
                    r = 119;
                    break;
                }
                case 2: {
                    r = 55;
                    break;
                }
                case 3: {
                    r = 89;
                    break;
                }
                default: {
                    r = 42;
                    break;
                }
            }

            arr[i] = (char) (arr[i] ^ r);
        }

        return new String(arr).intern();
    }
}
