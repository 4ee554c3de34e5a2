package com.elrorio.inet.mft.management.descriptors;

public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {

    private static final String description = xorDecode(toXorChars(""));

    public String toString() {
        return description;
    }

    private static String xorDecode(char[] chars) {
        for (int i =0, j = chars.length; i<j;i++) {
            switch (i%5) {
                case 0 : chars[i] ^= 'w'; break;
                case 1 : chars[i] ^= '\u000F'; break;
                case 2 : chars[i] ^= '7'; break;
                case 3 : chars[i] ^= 'V'; break;
                default: chars[i] ^= 'r';
            }
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 'r';
        return chars;
    }
}
