/*
 * Reads a whole byte stream as text in a chosen Charset and returns it as one String. The
 * no-argument constructor resolves the charset from DEFAULT_CHARSET_NAME. Any failure during
 * reading becomes a ProviderException.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene.providers;

import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.ContentProvider.ProviderException;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class TextContentProvider implements ContentProvider {

    /**
     * This charset decodes every stream. It is fixed at construction and never null.
     */
    private final Charset charset;

    /**
     * The no-argument constructor passes this name to Charset.forName.
     */
    private static final String DEFAULT_CHARSET_NAME = decode(toChars(""));

    public TextContentProvider(Charset charset) {
        Assert.notNull(charset);
        this.charset = charset;
    }

    public TextContentProvider() {
        // Charset.forName throws at construction if the name is unsupported, not later at read
        // time.
        this(Charset.forName(DEFAULT_CHARSET_NAME));
    }

    @Override
    public String getContent(InputStream stream) throws ContentProvider.ProviderException {
        try {
            // The reader is built per call, so one instance can serve several streams, one after
            // another. IOTools.readFile collects the text.
            return IOTools.readFile(new BufferedReader(new InputStreamReader(stream, charset)));
        } catch (Throwable e) {
            // Decoding errors and read errors are both wrapped as ProviderException.
            throw new ContentProvider.ProviderException(e);
        }
    }

    // Decodes the obfuscated string constant of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 0x77.
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        // Each char is XORed with a key chosen by index mod 5. For example, index 4 gives key 119.
        // The result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
