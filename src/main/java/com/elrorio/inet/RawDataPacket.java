/*
 * A message made of a tag and a raw byte body. Both writeTo overloads first let the superclass
 * write its output and then append the data bytes unchanged, so the body always follows whatever
 * the superclass emits. accept hands the packet to a visitor and returns the visitor's answer.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class RawDataPacket extends AbstractMessage implements MessageFilter {

    private final byte[] data;

    public RawDataPacket(int tag, byte[] data) {
        super(tag);
        // A null body is rejected, since both writeTo methods write the bytes directly.
        Assert.notNull(data);

        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(data);
    }

    @Override
    public void writeTo(BuildFlags flags) throws IOException {
        super.writeTo(flags);
        flags.write(data);
    }

    public boolean accept(PacketVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // The text is a fixed prefix followed by the numeric tag, and the body is left out.
        return prefix + tag;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 116 : ((i % 5 == 1) ? 52 : ((i % 5 == 2) ? 6 : ((i % 5 == 3) ? 93 : 22)))));
        }

        return new String(chars).intern();
    }

    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 22);
        }
        return chars;
    }

    private static final String prefix = xorDecode(toCharKey(""));
}
