package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The reply to a channel request (type 99): the request succeeded.
 */
public class ChannelSuccessMessage extends ChannelMessage implements Visitable {

    public static final int TYPE = 99;

    private final long recipientChannel;

    public static ChannelSuccessMessage readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        return new ChannelSuccessMessage(UInt32.readValue(in));
    }

    public ChannelSuccessMessage(long recipientChannel) {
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
