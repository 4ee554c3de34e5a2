/*
 * Message of type 61 that holds an ordered list of response strings. After the superclass header,
 * writeTo emits a 32-bit count followed by that many length-prefixed byte strings in the charset
 * named by strings[0]. readFrom parses the same layout but begins directly at the count. The array
 * is cloned when it comes in and on every getResponses call, so callers never share it with the
 * packet.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ResponsesPacket extends AbstractMessage {

    public static final int MESSAGE_TYPE = 61;

    private final String[] responses;

    private final static String[] strings = new String[] {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public static ResponsesPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        int length = UInt32.readInt(in);
        // A negative count is rejected before any entry is read; a count of zero produces a packet
        // with no responses.
        if (length < 0)
            throw new IOException("Invalid number of responses: " + length);
        List<String> responses = new ArrayList<String>();
        // Entries are read strictly in order, each decoded with the same charset that writeTo uses
        // to encode.
        for (int i = 0; i < length; i++)
            responses.add(new String(LengthPrefixedIO.readBytes(in), strings[0]));
        return new ResponsesPacket(responses.toArray(new String[responses.size()]));
    }

    public ResponsesPacket(String[] responses) {
        super(MESSAGE_TYPE);
        Assert.notNull(responses);
        // Cloned so later changes to the caller's array don't alter the packet; entries are not
        // checked for null, and a null entry fails in writeTo at getBytes.
        this.responses = (String[]) responses.clone();
    }

    public String[] getResponses() {
        return (String[]) responses.clone();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        super.writeTo(out);
        UInt32.writeInt(responses.length, out);
        for (int i = 0; i < responses.length; i++)
            LengthPrefixedIO.writeBytes(responses[i].getBytes(strings[0]), out);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[1]);
        // Entries are joined with strings[2] between them and nothing after the last one. With no
        // responses only the strings[1] prefix is produced; with two, the result is prefix, r0,
        // separator, r1.
        for (int i = 0; i < responses.length; i++) {
            buffer.append(responses[i]);
            if (i < responses.length - 1)
                buffer.append(strings[2]);
        }
        return buffer.toString();
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] s) {
        for (int i = 0, max = s.length; i < max; i++) {
            // Each char is XORed with one of five keys chosen by its index mod 5, and the result
            // is interned.
            s[i] ^= (i % 5) == 0 ? 67 : (i % 5) == 1 ? 118 : (i % 5) == 2 ? 106 : (i % 5) == 3 ? 51 : 123;
        }
        return new String(s).intern();
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        // A single-char input gets one fixed XOR; longer inputs are left as they are.
        if (cs.length == 1) {
            cs[0] ^= 0x7b;
        }
        return cs;
    }
}
