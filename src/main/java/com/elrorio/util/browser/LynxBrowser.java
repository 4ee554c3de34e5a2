/*
 * A CommonBrowser built from STRINGS[2] and STRINGS[1] that also needs the command STRINGS[0] to
 * run and exit with status 0 before it counts as available.
 */
package com.elrorio.util.browser;

/**
 * Lynx browser support.
 */
public class LynxBrowser extends CommonBrowser {

    private static final String STRINGS[] = {
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    public LynxBrowser() {
        super( STRINGS[2], STRINGS[1] );
    }

    @Override
    public boolean isAvailable() {
        try {
            // The && runs the command only when the inherited check passes. waitFor blocks until
            // the process ends, and any exception, such as the command failing to start or the
            // wait being interrupted, makes this browser unavailable.
            return super.isAvailable() && Runtime.getRuntime().exec( STRINGS[0] ).waitFor() == 0;
        }
        catch ( Exception e ) { return false; }
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        // Each character is XORed with a value picked by its index mod 5, so index 2 uses 73; a
        // one-character input is first XORed with 0x36.
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 90;
                    break;
                case 1:
                    c = 92;
                    break;
                case 2:
                    c = 73;
                    break;
                case 3:
                    c = 99;
                    break;
                default:
                    c = 54;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }

}
