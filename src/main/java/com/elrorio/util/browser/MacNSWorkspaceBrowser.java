/*
 * Opens URLs by loading the class named STRINGS[5], getting an object from it through the method
 * STRINGS[2], and passing the URL itself to that object's method STRINGS[3], all through
 * reflection. Availability needs the system property STRINGS[0] to start with STRINGS[1] and the
 * class to load. isAvailable and display both go through loadNSWorkspaceClass, so they share the
 * same fallback.
 */
package com.elrorio.util.browser;

import com.elrorio.util.reflection.MethodInvoker;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class MacNSWorkspaceBrowser implements Browser {

    private static final String STRINGS[] = {
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    public boolean isAvailable() {
        if ( ! System.getProperty( STRINGS[0] ).startsWith( STRINGS[1] ) ) return false;
        else {

            // can the workspace class be loaded?
            try {
                // Only class loading is tested here; whether the method calls in display succeed
                // shows up only when display runs.
                loadNSWorkspaceClass();
                return true;
            }
            catch ( Exception e ) { return false; }
        }
    }

    public void display( URL url ) throws Browser$BrowserException {
        try {
            // use reflection to obtain the workspace and pass it the URL
            Class<?> clazz = loadNSWorkspaceClass();
            // The object is fetched anew on each display call and is not cached.
            Object nsWorkspace = MethodInvoker.invoke(
                    clazz, STRINGS[2] );
            MethodInvoker.invoke(
                    nsWorkspace,
                    STRINGS[3],
                    new Class[] { URL.class },
                    new Object[] { url });
        }
        catch ( Exception ex ) { throw new Browser$BrowserException( ex ); }
    }

    /**
     * Tries the normal class loader first; if that throws, it loads the same class name, with
     * initialization, through a new URLClassLoader whose only entry is the file path STRINGS[4]
     * turned into a URL. An exception from the fallback reaches the caller, where isAvailable
     * turns it into false and display into Browser$BrowserException. Each fallback creates its own
     * loader, so repeated calls never reuse one.
     */
    private Class<?> loadNSWorkspaceClass() throws Exception {
        try {
            return Class.forName( STRINGS[5] );
        }
        catch( Exception e ) {
            // fall back to loading the class from a file location
            return Class.forName(
                    STRINGS[5],
                    true,
                    new URLClassLoader( new URL[] {
                            new File( STRINGS[4] )
                                    .toURI()
                                    .toURL()
                    } )
            );
        }
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        // Each character is XORed with a value picked by its index mod 5, so index 0 uses 53; a
        // one-character input is first XORed with 0x28.
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 53;
                    break;
                case 1:
                    c = 17;
                    break;
                case 2:
                    c = 75;
                    break;
                case 3:
                    c = 48;
                    break;
                default:
                    c = 40;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }

}
