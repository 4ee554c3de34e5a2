/*
 * A CommonBrowser built from STRINGS[3] and STRINGS[2] that is offered only when the system
 * property named STRINGS[0] starts with STRINGS[1].
 */
package com.elrorio.util.browser;

/**
 * Works with Mac OS X
 */
public class MacOpenBrowser extends CommonBrowser  {

    private static final String STRINGS[] = {
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    public MacOpenBrowser() {
        super( STRINGS[3], STRINGS[2] );
    }

    @Override
    public boolean isAvailable() {
        // The property test runs first, and && skips the inherited check when it fails, so that
        // check runs only on matching systems.
        return System.getProperty( STRINGS[0] ).startsWith( STRINGS[1] ) && super.isAvailable();
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        // Each character is XORed with a value picked by its index mod 5, so index 3 uses 88; a
        // one-character input is first XORed with 0x5f.
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 65;
                    break;
                case 1:
                    c = 102;
                    break;
                case 2:
                    c = 74;
                    break;
                case 3:
                    c = 88;
                    break;
                default:
                    c = 95;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }

}
