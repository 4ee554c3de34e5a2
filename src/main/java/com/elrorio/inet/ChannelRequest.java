package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Channel request message.
 *
 */
public class ChannelRequest extends ChannelMessage implements Visitable2, Visitable {

    /**
     * Message type.
     */
    public static final int MESSAGE_TYPE = 98;

    private final long recipientChannel;

    private final String requestType;

    private final boolean wantReply;

    private final byte[] data;

    private static final String[] strings = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")) };

    /**
     * Reads <code>ChannelRequest</code> from <code>InputStream</code> and
     * constructs the object.
     *
     * @param stream input stream for reading <code>ChannelRequest</code>
     *        information
     * @return <code>ChannelRequest</code> instance parsed the input stream.
     * @throws IOException on error
     */
    public static ChannelRequest readFrom(final InputStream stream) throws IOException {
        Assert.notNull(stream);

        final long recipientChannel = UInt32.readUInt32(stream);

        String requestType = new String(LengthPrefixedIO.readBytes(stream),
                strings[0]);

        boolean wantReply = BooleanValue.readBoolean(stream);

        byte[] data = new byte[stream.available()];
        IOTools.read(data, stream);

        return new ChannelRequest(recipientChannel, requestType, wantReply,
                data);
    }

    /**
     * Constructs a <code>ChannelRequest</code> with the data specified.
     *
     * @param recipientChannel the recipient channel id
     * @param requestType the request type of <code>ChannelRequest</code>
     * @param wantReply the boolean flag indicating whether
     *        <code>CHANNEL_REQUEST</code> needs a reply
     * @param data the request specific data
     */
    public ChannelRequest(long recipientChannel, String requestType,
            boolean wantReply, byte[] data) {
        super(MESSAGE_TYPE);

        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    /**
     * Constructs a <code>ChannelRequest</code> with the data specified and
     * no request specific data.
     *
     * @param recipientChannel the recipient channel id
     * @param requestType the request type of <code>ChannelRequest</code>
     * @param wantReply the boolean flag indicating whether
     *        <code>CHANNEL_REQUEST</code> needs a reply
     */
    public ChannelRequest(long recipientChannel, String requestType,
            boolean wantReply) {
        this(recipientChannel, requestType, wantReply, new byte[0]);
    }

    /**
     * Writes <code>ChannelRequest</code> fields to the stream given.
     *
     * @param stream output stream to write <code>ChannelRequest</code> to
     * @throws IOException on error.
     */
    @Override
    public void writeTo(final OutputStream stream) throws IOException {
        super.writeTo(stream);

        UInt32.writeUInt32(recipientChannel, stream);
        LengthPrefixedIO.writeBytes(requestType.getBytes(strings[0]), stream);
        BooleanValue.writeBoolean(wantReply, stream);
        stream.write(data);
    }

    /**
     * Returns recipient channel id.
     *
     * @return recipient channel id
     */
    public long getRecipientChannel() {
        return recipientChannel;
    }

    /**
     * Returns request type.
     *
     * @return request type
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * Returns <code>true</code> if want reply, otherwise returns
     * <code>false</code>
     *
     * @return <code>true</code> if want reply, otherwise returns
     *         <code>false</code>
     */
    public boolean wantReply() {
        return wantReply;
    }

    /**
     * Returns request specific data.
     *
     * @return request specific data.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Visits {@link ChannelRequest}
     */
    public void accept(final ChannelRequestVisitor visitor) {
        Assert.notNull(visitor);

        visitor.visit(recipientChannel, this);
    }

    public void accept(final MessageVisitor2 visitor) {
        Assert.notNull(visitor);

        visitor.visit(this);
    }

    /**
     * Returns a string representation of this <code>ChannelRequest</code> instance.
     *
     * @return a string representation of this <code>ChannelRequest</code>
     *         instance.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(strings[1]);
        buffer.append(strings[4] + recipientChannel);
        buffer.append(strings[2] + requestType);
        buffer.append(strings[3] + wantReply);

        return buffer.toString();
    }

    /**
     * Flips the first character of a one-character string.
     *
     * @param cs the encoded string
     *
     * @return the characters of the string
     */
    private static char[] toChars(final String cs) {
        final char[] chars = cs.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 69;
        }
        return chars;
    }

    /**
     * Decodes the characters into a string.
     *
     * @param chars list of characters
     *
     * @return the decoded string
     */
    private static String decode(final char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            final char[] cs = chars;
            final int idx = i;
            switch (i % 5) {
            case 0:
                cs[idx] = (char) (cs[idx] ^ 74);
                break;
            case 1:
                cs[idx] = (char) (cs[idx] ^ 70);
                break;
            case 2:
                cs[idx] = (char) (cs[idx] ^ 62);
                break;
            case 3:
                cs[idx] = (char) (cs[idx] ^ 66);
                break;
            default:
                cs[idx] = (char) (cs[idx] ^ 69);
            }
        }
        return new String(chars).intern();
    }

}
