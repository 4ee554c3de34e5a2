/*
 * Wraps a raw byte array as a message with type code 0x51. readFrom builds one from whatever bytes
 * the stream reports as available. writeTo emits the superclass output and then the bytes, and
 * accept hands the payload to a ChannelRequestVisitor. toString returns a fixed label built at
 * class load.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPayload extends AbstractMessage implements Visitable2 {
    public static final int TYPE_CODE = 0x51;
    private final byte[] data;
    private static final String label = xorDecode(toCharKey(""));

    public static DataPayload readFrom(InputStream inputStream) throws IOException {
        Assert.notNull(inputStream);
        // The size comes from available(), which counts only bytes readable without blocking, so
        // data arriving later is not included and a count of 0 yields an empty payload.
        byte[] bytes = new byte[inputStream.available()];
        IOTools.read(bytes, inputStream);
        return new DataPayload(bytes);
    }

    public DataPayload(byte[] data) {
        super(TYPE_CODE);
        Assert.notNull(data);
        // The array is stored as given, and getData returns the same reference.
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // The superclass output goes first so that readers meet the type code before the raw body.
        super.writeTo(outputStream);
        outputStream.write(this.data);
    }

    public byte[] getData() {
        return this.data;
    }

    public void accept(ChannelRequestVisitor nodeVisitor) {
        Assert.notNull(nodeVisitor);
        nodeVisitor.visit(this);
    }

    @Override
    public String toString() {
        return label;
    }

    // First step of the string constant decoding: masks a single character.
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            chars[first] = (char) (chars[first] ^ 0x58);
        }
        return chars;
    }

    // Second step of the string constant decoding: XORs each character with a five-value key cycle.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while ((length = length) > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char) (target[position] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 88 : 23) : 40) : 12) : 62));
            ++index;
        }
        return new String(buffer).intern();
    }
}
