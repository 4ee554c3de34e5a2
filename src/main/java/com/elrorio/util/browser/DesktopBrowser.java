/*
 * Opens URLs through a class and methods found by reflection, taking every class and method name
 * from STRINGS. isAvailable checks support in steps and turns any failure into false. display
 * repeats the lookup on each call and wraps any failure in Browser$BrowserException.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.net.URL;

public class DesktopBrowser implements Browser {

    private static final String [] STRINGS = {
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    public boolean isAvailable() {
        // Any exception here, including a missing class, a failed cast or a null result being
        // unboxed, is caught and gives false.
        try {
            // Order matters: the method named STRINGS[2] must return true before the instance is
            // fetched through STRINGS[3]. Then the enum constant STRINGS[4] of class STRINGS[5] is
            // passed to STRINGS[1], whose Boolean result is the answer.
            Class<?> desktopClass = Class.forName( STRINGS[0] );
            if ( ! (Boolean) MethodInvoker.invoke( desktopClass, STRINGS[2] ) ) return false;

            Object desktop = MethodInvoker.invoke( desktopClass, STRINGS[3] );
            Class<?> actionClass = Class.forName( STRINGS[5] );
            Object action = Enum.valueOf( ( Class ) actionClass, STRINGS[4] );
            return (Boolean) MethodInvoker.invoke( desktop, STRINGS[1], action );
        }
        catch ( Exception e ) { return false; }
    }

    public void display( URL url ) throws Browser$BrowserException {
        try {
            Class<?> desktopClass = Class.forName( STRINGS[0] );
            Object desktop = MethodInvoker.invoke( desktopClass, STRINGS[3] );
            // The URL is converted with toURI first; a URL that is not a valid URI throws
            // URISyntaxException, which is wrapped like any other failure.
            MethodInvoker.invoke( desktop, STRINGS[6], url.toURI() );
        }
        catch ( Exception e ) { throw new Browser$BrowserException( e ); }
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        // Each character is XORed with a value picked by its index mod 5, so index 4 uses 113; a
        // one-character input is first XORed with 0x71.
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 86;
                    break;
                case 1:
                    c = 21;
                    break;
                case 2:
                    c = 19;
                    break;
                case 3:
                    c = 110;
                    break;
                default:
                    c = 113;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }

}
