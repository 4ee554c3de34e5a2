/*
 * Acts as a read-only DataFile that builds a MimetypesFileTypeMap from a DataSource's stream.
 * writeAllowed is always false and write always throws IOException. readAllowed simply asks the
 * source. read opens the source stream and parses it with the MimetypesFileTypeMap(InputStream)
 * constructor. It turns any parse failure into an IOException and always closes the stream.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;

import javax.activation.MimetypesFileTypeMap;

public class MimetypesMapFile implements DataFile<MimetypesFileTypeMap> {

    private final DataSource source;

    /**
     * This is the message of the IOException that write throws.
     */
    private static final String WRITE_MESSAGE = decode(toChars(""));

    public MimetypesMapFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    @Override
    public boolean writeAllowed() {
        return false;
    }

    @Override
    public boolean readAllowed() {
        // Whether reading is allowed depends only on the source. MimeContentProvider checks this
        // before calling read.
        return source.readAllowed();
    }

    @Override
    public void write(MimetypesFileTypeMap mimetypesFileTypeMap) throws IOException {
        throw new IOException(WRITE_MESSAGE);
    }

    @Override
    public MimetypesFileTypeMap read() throws IOException {
        // This call sits outside the try, so an IOException from getInputStream propagates
        // unchanged and the finally block is not reached.
        InputStream inputStream = source.getInputStream();
        try {
            return new MimetypesFileTypeMap(inputStream);
        } catch (Exception e) {
            // IOTools.ioException converts whatever the parser threw, so callers only ever handle
            // IOException.
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(inputStream);
        }
    }

    // Decodes the obfuscated string constant of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 0x34.
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        // Each char is XORed with a key chosen by index mod 5. For example, index 3 gives key 121.
        // The result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
