/*
 * Joins a separate DataReader and DataWriter into one DataCodec. read goes to the reader, and
 * write goes to the writer and returns whatever the writer returns. Both parts are checked for
 * null at construction and are fixed afterwards. toString shows both between label strings and a
 * closing brace.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ComponentCodec<T> implements DataCodec<T> {
    private final DataReader<T> reader;
    private final DataWriter<T> writer;
    private static final String[] labels = {decodeToString(toXorChars("")),
            decodeToString(toXorChars(""))};

    public ComponentCodec(DataReader<T> reader, DataWriter<T> writer) {
        Assert.notNull(reader);
        this.reader = reader;
        Assert.notNull(writer);
        this.writer = writer;
    }

    public DataWriter<T> write(T data, OutputStream out) throws IOException {
        // The writer's return value is passed back unchanged, so a caller chaining on it continues
        // with the writer, not with this codec.
        return writer.write(data, out);
    }

    public T read(InputStream in) throws IOException {
        return reader.read(in);
    }

    @Override
    public String toString() {
        // labels[1] goes before the reader and labels[0] between reader and writer.
        return labels[1] + reader +
                labels[0] + writer +
                '}';
    }

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
