/*
 * Encodes and decodes PayloadCommand under type code 105. write sends the timestamp as an unsigned
 * 32-bit value and then the token payload. read takes them back in that same order and builds a
 * PayloadCommand bound to the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The &lt;b&gt;SessionMessageCodec&lt;/b&gt; class encodes and decodes
 * {@link PayloadCommand} messages.
 *
 */
public class SessionMessageCodec
    implements MessageCodec5 {

    /** @see MessageCodec5#getTypeCode */
    public int getTypeCode() {
        return 105;
    }

    /** @see MessageCodec5#getMessageClasses */
    public Class[] getMessageClasses() {
        return new Class[] {PayloadCommand.class};
    }

    /** @see MessageCodec5#write */
    public void write(ChannelEvent message, OutputStream stream)
        throws IOException {
        // A message of any other type throws ClassCastException here.
        PayloadCommand sessionMessage = (PayloadCommand) message;
        UInt32.writeUInt32(sessionMessage.getTimestamp(), stream);
        TokenIo2.write(sessionMessage.getPayload(), stream);
    }

    /** @see MessageCodec5#read */
    public ChannelEvent read(ClientSessionContext session, InputStream stream)
        throws IOException {
        // Must follow the same field order as write.
        long timestamp = UInt32.readUInt32(stream);
        FileAttributes challenge = TokenIo2.read(stream);
        return new PayloadCommand(session, timestamp, challenge);
    }
}
