/*
 * Message of type 96 that carries one recipient channel number as an unsigned 32-bit value.
 * readFrom parses the body after the type code, and writeTo lets the superclass write the type
 * before it appends the channel number. The two accept methods route the packet to a visitor,
 * either by channel number or as a whole message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelEofPacket extends AbstractMessage
        implements Visitable2, Visitable {

    // Message type code
    public static final int TYPE = 96;

    private final long recipientChannel;

    /**
     * Label strings for toString, built once at class load by passing each literal through
     * toCharKey and then xorDecode.
     */
    private static final String[] strings = {
            xorDecode(toCharKey("")),
            xorDecode(toCharKey(""))
    };


    public static ChannelEofPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long chid = UInt32.readValue(in);
        return new ChannelEofPacket(chid);
    }


    public ChannelEofPacket(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }


    public void writeTo(OutputStream out) throws IOException {
        // The superclass write goes first so that the type code precedes the channel number on the
        // stream, the order readFrom's caller relies on.
        super.writeTo(out);
        UInt32.writeUInt32Checked(recipientChannel, out);
    }


    public long getRecipientChannel() {
        return recipientChannel;
    }


    /**
     * Passes the channel number along with the packet, so a channel-level visitor such as
     * MessageRouter can look up the target channel without casting.
     */
    public void accept(ChannelRequestVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(recipientChannel, this);
    }


    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }


    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(strings[1]);
        buff.append(strings[0] + recipientChannel);
        return buff.toString();
    }

    /**
     * Only a one-character input is changed, by XOR with 'e'. Empty or longer inputs come back as
     * an unchanged char array.
     */
    private static char[] toCharKey(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ 'e');

        return temp;
    }


    /**
     * Each char is XORed in place with one of five constants chosen by index modulo 5, and the
     * resulting string is interned.
     */
    private static String xorDecode(char[] input) {
        int strLen = input.length;

        for (int index = 0; index < strLen; index++) {
            input[index] = (char) (input[index] ^ (index % 5 == 0 ? 78 : (index % 5 == 1 ? 38 : (index % 5 == 2 ? 84 : (index % 5 == 3 ? 120 : 101)))));
        }

        return (new String(input)).intern();
    }
}
