/*
 * Opens URLs by calling, through reflection, the method STRINGS[1] of the class named STRINGS[0]
 * with the URL's string form. It counts as available only when the system property named
 * STRINGS[2] starts with STRINGS[3] and that class can be loaded.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class MacMRJFileUtilsBrowser implements Browser {

    private static final String[] STRINGS = {
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    public boolean isAvailable() {
        // The property test comes first, so the class is loaded only on matching systems; a failed
        // load returns false instead of throwing.
        if ( ! System.getProperty( STRINGS[2] ).startsWith( STRINGS[3] ) ) return false;
        else {
            try {
                // can the helper class be loaded?
                Class.forName( STRINGS[0] );
                return true;
            }
            catch ( Exception e ) { return false; }
        }
    }

    public void display( URL url ) throws Browser$BrowserException {
        // Passes one explicit String parameter type and url.toString() rather than the URL itself;
        // any failure, including the class lookup, becomes a Browser$BrowserException.
        try {
            // use reflection to invoke the helper with the URL string
            MethodInvoker.invoke(
                    Class.forName( STRINGS[0] ),
                    STRINGS[1],
                    new Class[] { String.class },
                    new Object[] { url.toString() }
            );
        }
        catch ( Exception e ) { throw new Browser$BrowserException( e ); }
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        // Each character is XORed with a value picked by its index mod 5, so index 1 uses 68; a
        // one-character input is first XORed with 0x7.
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 104;
                    break;
                case 1:
                    c = 68;
                    break;
                case 2:
                    c = 86;
                    break;
                case 3:
                    c = 51;
                    break;
                default:
                    c = 7;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }
}
