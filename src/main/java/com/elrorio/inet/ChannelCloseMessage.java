package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelCloseMessage extends ChannelMessage implements Visitable2, Visitable {

    public static final int MESSAGE_TYPE = 97;
    private final long recipientChannel;
    private static final String[] strings;

    static {
        strings = new String[]{
            xorDecode(toCharKey("")),
            xorDecode(toCharKey(""))
        };
    }

    public static ChannelCloseMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);

        long recipientChannel = UInt32.readValue(in);
        return new ChannelCloseMessage(recipientChannel);
    }

    public ChannelCloseMessage(long recipientChannel) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UInt32.writeUInt32Checked(recipientChannel, out);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void accept(ChannelRequestVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        buffer.append(strings[1] + recipientChannel);
        return buffer.toString();
    }
    private static char[] toCharKey(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x4F;
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, l = decodedChars.length; l > i; i++) {
            char ch = decodedChars[i];

            int key;
            switch (i % 5) {
                case 0:
                    key = 0x0F;
                    break;
                case 1:
                    key = 0x57;
                    break;
                case 2:
                    key = 0x7C;
                    break;
                case 3:
                    key = 0x20;
                    break;
                default:
                    key = 0x4F;
                    break;
            }

            decodedChars[i] = (char) (ch ^ key);
        }

        return new String(decodedChars).intern();
    }
}
