package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reply to a channel request (type 100): the request failed.
 */
public class ChannelFailureMessage extends ChannelMessage implements Visitable {

    public static final int TYPE = 100;

    private final long recipientChannel;

    public static ChannelFailureMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new ChannelFailureMessage(UInt32.readValue(in));
    }

    public ChannelFailureMessage(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        UInt32.writeUInt32Checked(recipientChannel, out);
    }

    public void accept(ChannelRequestVisitor visitor) {
        visitor.visit(recipientChannel, this);
    }

    public void accept(MessageVisitor2 visitor) {
        visitor.visit(this);
    }
}
