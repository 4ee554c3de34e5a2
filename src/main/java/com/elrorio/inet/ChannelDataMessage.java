package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Channel message carrying typed data.
 *
 */
public class ChannelDataMessage extends AbstractMessage implements Visitable2, Visitable {
    public static final int      MESSAGE_ID = 95;
    public static final int      VERSION    = 1;
    private final long           recipientChannel;
    private final long           dataTypeCode;
    private final byte[]         data;
    private static final String[] strings =
       { decode(prepare("")), //$NON-NLS-1$
                                decode(prepare("")), //$NON-NLS-1$
                                decode(prepare(""))  //$NON-NLS-1$
    };

    /**
     * Create an instance from a channel number and data code.
     * @param recipientChannel  the recipient channel code.
     * @param dataTypeCode  the data type code.
     * @param data  the message data.
     */
    public ChannelDataMessage(long recipientChannel, long dataTypeCode, byte[] data) {
        super(MESSAGE_ID);
        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        this.data = data;
    }

    /**
     * Write message data to a stream.
     * @param os  the stream to write the message data to.
     * @throws IOException  if the message could not be written.
     */
    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);

        UInt32.writeUInt32Checked(recipientChannel, os);
        UInt32.writeUInt32Checked(dataTypeCode, os);
        LengthPrefixedIO.writeBytes(data, os);
    }

    /**
     * Get the channel id.
     * @return  the recipient channel code.
     */
    public long getRecipientChannel() {
        return recipientChannel;
    }

    /**
     * Get the data code.
     * @return the data type code.
     */
    public long getDataTypeCode() {
        return dataTypeCode;
    }

    /**
     * Get the message data.
     * @return the data.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Accept the specified node visitor.
     * @param visitor  the node visitor.
     */
    public void accept(ChannelRequestVisitor visitor) {
        Assert.notNull(visitor);

        visitor.visit(recipientChannel, this);
    }

    /**
     * Accept the messsage visitor.
     * @param visitor  the message visitor.
     */
    public void accept(MessageVisitor2 visitor) {
        Assert.notNull(visitor);

        visitor.visit(this);
    }

    /**
     * Get a string representation of the message.
     * @return the message string.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(ChannelDataMessage.strings[2]);
        buf.append( ChannelDataMessage.strings[1] + recipientChannel);
        buf.append( ChannelDataMessage.strings[0] + dataTypeCode);

        return buf.toString();
    }

    /**
     * Construct instance from input stream.
     * @param is  the input stream.
     * @return the channel data message.
     * @throws IOException  if the message could not be read.
     */
    public static ChannelDataMessage readFrom(InputStream is) throws IOException {
        Assert.notNull(is);

        long   recipientChannel = UInt32.readValue(is);
        long   dataTypeCode     = UInt32.readValue(is);
        byte[] data             = LengthPrefixedIO.readBytes(is);

        return new ChannelDataMessage(recipientChannel, dataTypeCode, data);
    }

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x21;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
