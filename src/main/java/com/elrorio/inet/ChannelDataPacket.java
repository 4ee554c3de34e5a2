package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The data of a channel (type 94): recipient channel and the bytes.
 */
public class ChannelDataPacket extends AbstractMessage implements Visitable2, Visitable {

    public static final int TYPE = 94;

    private final long recipientChannel;
    private final byte[] data;

    public static ChannelDataPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        long channel = UInt32.readValue(in);
        return new ChannelDataPacket(channel, LengthPrefixedIO.readBytes(in));
    }

    public ChannelDataPacket(long recipientChannel, byte[] data) {
        super(TYPE);
        Assert.notNull(data);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UInt32.writeUInt32Checked(recipientChannel, out);
        LengthPrefixedIO.writeBytes(data, out);
    }

    public void accept(ChannelRequestVisitor visitor) {
        visitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        visitor.visit(this);
    }
}
