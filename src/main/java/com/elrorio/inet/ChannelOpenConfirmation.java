/*
 * Holds one channel-open confirmation message of type 91: two channel numbers, a window size, a
 * maximum packet size and trailing raw data. writeTo emits the superclass part, then the four
 * numbers as 32-bit unsigned values, then the data bytes unframed. readFrom reads the four numbers
 * in the same order and treats every remaining available byte as the data. accept passes the
 * message to a ChannelRequestVisitor, and toString builds a labelled summary from a string table
 * decoded once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelOpenConfirmation extends AbstractMessage implements Visitable2 {

    public static final int MESSAGE_TYPE = 91;
    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public ChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maxPacketSize,
                                   byte[] data) {
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    /**
     * Field order here must match readFrom. The data carries no length prefix, so a reader can
     * only find its end by exhausting the stream.
     */
    public void writeTo(OutputStream output) throws IOException {
        super.writeTo(output);
        UInt32.writeUInt32Checked(recipientChannel, output);
        UInt32.writeUInt32Checked(senderChannel, output);
        UInt32.writeUInt32Checked(initialWindowSize, output);
        UInt32.writeUInt32Checked(maxPacketSize, output);
        output.write(data);
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Rejects a null visitor before the double dispatch to visit.
     */
    public void accept(ChannelRequestVisitor visitor) {
        Assert.notNull(visitor);
        visitor.visit(this);
    }

    public String toString() {
        boolean debugging = ChannelOpen.enabled;
        StringBuffer sb = new StringBuffer();
        sb.append(STRINGS[3]);
        sb.append(STRINGS[1] + recipientChannel);
        sb.append(STRINGS[4] + senderChannel);
        sb.append(STRINGS[2] + initialWindowSize);
        sb.append(STRINGS[0] + maxPacketSize);
        String result = sb.toString();
        if (AbstractEvent.toggled) {
            ChannelOpen.enabled = !debugging;
        }
        return result;
    }

    /**
     * Reads the four numbers in writeTo's order but does not read the superclass part, so the
     * stream must already be past it.
     */
    public static ChannelOpenConfirmation readFrom(InputStream input) throws IOException {
        Assert.notNull(input);
        long recipientChannel = UInt32.readValue(input);
        long senderChannel = UInt32.readValue(input);
        long initialWindowSize = UInt32.readUInt32(input);
        long maxPacketSize = UInt32.readValue(input);
        // The data is sized by available(), so it holds only the bytes readable without blocking;
        // if none are reported, the data is empty.
        byte[] data = new byte[input.available()];
        IOTools.read(data, input);
        return new ChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize, data);
    }

    /**
     * Built during class initialisation; each entry goes through toCharKey and then xorDecode.
     */
    private static final String[] STRINGS = new String[] {
        xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), 
        xorDecode(toCharKey("")), xorDecode(toCharKey("")) 
    };

    /**
     * A one-character input gets an extra XOR with 0x9 before xorDecode runs; longer or empty
     * inputs pass through as a plain char array.
     */
    private static char[] toCharKey(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x9;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, so the five constants repeat;
     * index 7 gives 7 % 5 = 2 and key 0x27. The result is interned.
     */
    private static String xorDecode(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0 ? 0x30  : i % 5 == 1 ? 0x2f  : i % 5 == 2 ? 0x27  : i % 5 == 3 ? 0x5  : 0x9;
        }
        
        return new String(oa).intern();
    }
}
