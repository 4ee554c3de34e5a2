/*
 * Models the channel-open message, type 90. readFrom parses a length-prefixed channel type and
 * three unsigned 32-bit values, then takes whatever the stream still reports as available as
 * trailing data. writeTo emits the same fields in the same order after AbstractMessage.writeTo has
 * written its part. accept dispatches to a ChannelRequestVisitor, and toString joins labelled
 * field values using label strings built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet sent by the connecting party to open new channel.
 */
public class ChannelOpen extends AbstractMessage implements Visitable2 {

    //region Fields
    public static final int MESSAGE_TYPE = 90;

    private final String channelType;
    /**
     * Held in a long so the whole unsigned 32-bit range, 0 to 4294967295, fits; the two fields
     * below are held the same way.
     */
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    /**
     * Kept by reference: getData returns this same array, so a caller's changes to it show up in
     * later writeTo output.
     */
    private final byte[] data;

    //endregion

    //region Constructors
    public static ChannelOpen readFrom(final InputStream in) throws IOException {
        Assert.notNull(in);

        // The channel type is decoded with CHARSET here and encoded with CHARSET in writeTo, so a
        // message that is read and then written keeps the same type bytes.
        final byte[] channelTypeBytes = LengthPrefixedIO.readBytes(in);
        final String channelType = new String(channelTypeBytes, CHARSET);
        final long senderChannel = UInt32.readValue(in);
        final long initialWindowSize = UInt32.readValue(in);
        final long maxPacketSize = UInt32.readValue(in);

        // the rest of the stream is the channel specific data
        final byte[] data = new byte[in.available()];
        // The array was sized by in.available(), the count the stream can deliver without
        // blocking. For a stream holding just the rest of this message that is every remaining
        // byte, while a stream that reports fewer would cut the data short.
        IOTools.read(data, in);

        return new ChannelOpen(channelType, senderChannel, initialWindowSize, maxPacketSize, data);
    }

    public ChannelOpen(final String channelType, final long senderChannel, final long initialWindowSize, final long maxPacketSize, final byte[] data) {
        super(MESSAGE_TYPE);

        Assert.notNull(channelType);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    //endregion

    //region Getters
    public String getChannelType() {
        return this.channelType;
    }

    public long getSenderChannel() {
        return this.senderChannel;
    }

    public long getInitialWindowSize() {
        return this.initialWindowSize;
    }

    public long getMaxPacketSize() {
        return this.maxPacketSize;
    }

    public byte[] getData() {
        return this.data;
    }
    //endregion

    //region Implementation
    @Override
    public void writeTo(final OutputStream out) throws IOException {
        super.writeTo(out);

        LengthPrefixedIO.writeBytes(this.channelType.getBytes(CHARSET), out);
        // Fields go out in the order readFrom reads them: sender channel, initial window, maximum
        // packet size, and then the raw data with no length prefix. That missing prefix is why
        // readFrom has to take the data as the remainder of the stream.
        UInt32.writeUInt32Checked(this.senderChannel, out);
        UInt32.writeUInt32Checked(this.initialWindowSize, out);
        UInt32.writeUInt32Checked(this.maxPacketSize, out);
        out.write(this.data);
    }

    public void accept(final ChannelRequestVisitor visitor) {
        Assert.notNull(visitor);
        // Double dispatch: the visitor's ChannelOpen overload is chosen at compile time from this
        // call site.
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Each label constant is concatenated with its field value, and the data bytes are left
        // out of the text.
        final StringBuffer b = new StringBuffer();

        b.append(ID);
        b.append(CHANNEL_TYPE + this.channelType);
        b.append(SENDER_CHANNEL + this.senderChannel);
        b.append(INITIAL_WINDOW_SIZE + this.initialWindowSize);
        b.append(MAXIMUM_PACKET_SIZE + this.maxPacketSize);

        return b.toString();
    }
    //endregion

    private static final String strings[] = {
            xorDecode(toCharKey("")),
            xorDecode(toCharKey("")),
            xorDecode(toCharKey("")),
            xorDecode(toCharKey("")),
            xorDecode(toCharKey("")),
            xorDecode(toCharKey(""))
    };

    /**
     * Returns the characters of raw, XOR-ing a single lone character with 30 before xorDecode
     * runs.
     */
    private static char[] toCharKey(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 30;
        }

        return chars;
    }

    private static String xorDecode(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;

        for (int i = 0; i < i0; i++) {
            // Key values cycle 124, 27, 104, 116, 30 by position modulo five.
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 124 : (i % 5 == 1 ? 27 : (i % 5 == 2 ? 104 : (i % 5 == 3 ? 116 : 30)))));
        }

        return new String(c).intern();
    }

    /**
     * These constants pick entries of strings by index, not in declaration order, so each index
     * must match its position in the array. The array also has to stay declared above them,
     * because static initialisers run in textual order.
     */
    private static final String CHARSET = strings[5];

    private static final String ID = strings[1];

    private static final String CHANNEL_TYPE = strings[0];

    private static final String SENDER_CHANNEL = strings[4];

    private static final String INITIAL_WINDOW_SIZE = strings[2];

    private static final String MAXIMUM_PACKET_SIZE = strings[3];

    public static boolean enabled;

}
