/*
 * Codec for TextMessageCommand under type code 19. write sends the timestamp through UInt32 and
 * then the data as length-prefixed bytes, and read takes both back in the same order, so the two
 * sides must change together.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadCodec2 implements MessageCodec5 {

    public int getTypeCode() {
        return 19;
    }

    public Class[] getMessageClasses() {
        return new Class[] {TextMessageCommand.class};
    }

    public void write(ChannelEvent message, OutputStream out) throws IOException {
        TextMessageCommand event = (TextMessageCommand)message;
        UInt32.writeUInt32(event.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(event.getData(), out);
    }

    public ChannelEvent read(ClientSessionContext context, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] payload = LengthPrefixedIO.readBytes(in);
        return new TextMessageCommand(context, id, payload);
    }
}
