/*
 * Represents a channel request of message type 80 holding a name, a want-reply flag and trailing
 * request-specific bytes. readFrom parses the fields in the order writeTo emits them after the
 * base header: length-prefixed name bytes in the STRINGS[0] charset, one boolean byte, then the
 * raw remainder. accept hands the request to a ChannelRequestVisitor for dispatch by type.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExecRequest2 extends AbstractMessage implements Visitable2 {
    public static ExecRequest2 readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        byte[] nameBytes = LengthPrefixedIO.readBytes(in);
        String name = new String(nameBytes, STRINGS[0]);
        boolean wantReply = BooleanValue.readBoolean(in);
        // The trailing data is sized by in.available(), so the stream must report all remaining
        // bytes, as an in-memory stream does; everything after the flag becomes the data.
        byte[] extra = new byte[in.available()];
        IOTools.read(extra, in);
        return new ExecRequest2(name, wantReply, extra);
    }

    private final String name;
    private final boolean replyRequired;
    private final byte[] data;

    public ExecRequest2(String name, boolean replyRequired, byte[] data) {
        super(MESSAGE_TYPE);

        Assert.notNull(name);

        this.name = name;
        this.replyRequired = replyRequired;
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The base class writes its part first, so the fields below follow it in the same order
        // readFrom reads them.
        super.writeTo(out);

        LengthPrefixedIO.writeBytes(name.getBytes(STRINGS[0]), out);
        BooleanValue.writeBoolean(replyRequired, out);
        out.write(data);
    }

    public String getName() {
        return name;
    }

    public boolean wantReply() {
        return replyRequired;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data bytes are left out of the text; only the name and reply flag appear.
        StringBuffer b = new StringBuffer();
        b.append(STRINGS[3]);
        b.append(STRINGS[2] + name);
        b.append(STRINGS[1] + replyRequired);

        return b.toString();
    }

    public void accept(ChannelRequestVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public static final int MESSAGE_TYPE = 80;

    private static final String[] STRINGS = {
            xorDecode(toCharKey("")),
            xorDecode(toCharKey("")),
            xorDecode(toCharKey("")),
            xorDecode(toCharKey("")),
    };

    private static char[] toCharKey(String s) {
        char v[] = s.toCharArray();
        if (v.length == 1) {
            v[0] ^= 113;
        }
        return v;
    }

    private static String xorDecode(char[] v) {
        for (int i = 0, l = v.length; i < l; i++) {
            v[i] ^= switch(i % 5) {
                case 0 -> 44;
                case 1 -> 119;
                case 2 -> 108;
                case 3 -> 63;
                default -> 113;
            };
        }
        return new String(v).intern();
    }
}
