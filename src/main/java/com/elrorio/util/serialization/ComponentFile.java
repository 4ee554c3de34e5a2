/*
 * Ties a DataSource to a DataCodec so a value can be written to or read from the source in one
 * call. Each write or read asks the source for a stream, lets the codec do the work, and closes
 * that stream in a finally block whether the codec succeeds or throws. The two allowed checks are
 * passed straight through to the source.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentFile<T> implements DataFile<T> {
    private final DataSource    source;
    private final DataCodec<T>  codec;
    private static final String[] labels = {decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))};

    public ComponentFile(DataSource source, DataCodec<T> codec) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(codec);
        this.codec = codec;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(T data) throws IOException {
        // The stream is fetched before the try, so if the source throws, nothing was opened and
        // IOTools.close is not reached.
        OutputStream out = source.getOutputStream();
        try {
            codec.write(data, out);
        } finally {
            IOTools.close(out);
        }
    }

    public T read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            // The codec's result is returned only after the finally block has closed the input
            // stream.
            return codec.read(in);
        } finally {
            IOTools.close(in);
        }
    }

    public DataSource getSource() {
        return source;
    }

    public DataCodec<T> getCodec() {
        return codec;
    }

    @Override
    public String toString() {
        return labels[1] + source + labels[0] + codec + '}';
    }

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
