/*
 * Picks a Browser by asking each candidate, in the order given, whether it is available and
 * returning the first that answers yes. defaultFactory fixes that order: the six specialised
 * Browser classes first, then six CommonBrowser instances built from pairs of STRINGS entries, and
 * LynxBrowser last. If no candidate is available, create throws a CreationException whose message
 * is STRINGS[0].
 */
package com.elrorio.util.browser;

import com.elrorio.util.CollectionTools;

import java.util.Collection;

/**
 * Returns the first available browser from a list of candidates.
 */
public class CompoundBrowserFactory implements BrowserFactory {

    private static final String STRINGS[] = {
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    public static CompoundBrowserFactory defaultFactory() {
        // Position in this list is priority, because create stops at the first available browser;
        // moving an entry changes which one wins where several are available.
        return new CompoundBrowserFactory(
            new DesktopBrowser(),
            new WindowsCmdBrowser(),
            new SunOSBrowser(),
            new MacOpenBrowser(),
            new MacMRJFileUtilsBrowser(),
            new MacNSWorkspaceBrowser(),
            new CommonBrowser( STRINGS[9], STRINGS[4] ),
            new CommonBrowser( STRINGS[6], STRINGS[7] ),
            new CommonBrowser( STRINGS[8], STRINGS[2] ),
            new CommonBrowser( STRINGS[12], STRINGS[1] ),
            new CommonBrowser( STRINGS[3], STRINGS[11] ),
            new CommonBrowser( STRINGS[5], STRINGS[10] ),
            new LynxBrowser()
        );
    }

    private final Collection<Browser> browsers;

    /**
     * With no arguments the list is empty and every create call throws.
     */
    public CompoundBrowserFactory( Browser... browsers ) {
        this.browsers = CollectionTools.list( browsers );
    }

    public Browser create() throws BrowserFactory$CreationException {
        // isAvailable is asked again on each create, so the answer can change between calls;
        // candidates after the first available one are never asked.
        for( Browser browser : browsers ) {
            if ( browser.isAvailable() ) return browser;
        }
        throw new BrowserFactory$CreationException( STRINGS[0] );
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        // Each character is XORed with a value picked by its index mod 5, so index 3 uses 52;
        // toKeyedChars first XORs a one-character input with 0x3.
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 99;
                    break;
                case 1:
                    c = 18;
                    break;
                case 2:
                    c = 87;
                    break;
                case 3:
                    c = 52;
                    break;
                default:
                    c = 3;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }

}
