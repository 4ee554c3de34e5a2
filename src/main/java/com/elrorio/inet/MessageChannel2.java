package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the packets of a file transfer session: a length, a type byte and
 * the body, which the codec registered in the session under the type (or the event class) reads or writes.
 */
public class MessageChannel2 {

    /** Reads the next packet of the session. */
    public ChannelEvent receive(ClientSessionContext context) throws IOException {
        InputStream in = context.getConnection().getInputStream();
        long length = UInt32.readUInt32(in);
        if (length < 1 || length > Integer.MAX_VALUE) {
            throw new IOException("Bad packet length: " + length);
        }
        byte[] packet = new byte[(int) length];
        IOTools.read(packet, in);
        int type = packet[0] & 0xff;
        MessageCodec5 codec = (MessageCodec5) context.getAttribute(new Integer(type));
        if (codec == null) {
            throw new IOException("Unsupported packet type: " + type);
        }
        return codec.read(context, new ByteArrayInputStream(packet, 1, packet.length - 1));
    }

    /** Writes a packet to the session of the event. */
    public void send(ChannelEvent event) throws IOException {
        ClientSessionContext context = event.getSession();
        MessageCodec5 codec = (MessageCodec5) context.getAttribute(event.getClass());
        if (codec == null) {
            throw new IOException("No codec for " + event.getClass().getName());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(codec.getTypeCode());
        codec.write(event, body);
        OutputStream out = context.getConnection().getOutputStream();
        synchronized (out) {
            UInt32.writeUInt32(body.size(), out);
            body.writeTo(out);
            out.flush();
        }
    }
}
