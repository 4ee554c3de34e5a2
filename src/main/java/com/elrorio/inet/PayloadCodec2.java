package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadCodec2 implements MessageCodec5 {

    public int getTypeCode() {
        return 19;
    }

    public Class[] getMessageClasses() {
        return new Class[] {ChannelDataEvent.class};
    }

    public void write(ChannelEvent message, OutputStream out) throws IOException {
        ChannelDataEvent event = (ChannelDataEvent)message;
        UInt32.writeUInt32(event.getId(), out);
        LengthPrefixedIO.writeBytes(event.getPayload(), out);
    }

    public ChannelEvent read(ClientSessionContext context, InputStream in) throws IOException {
        long id = UInt32.readUInt32(in);
        byte[] payload = LengthPrefixedIO.readBytes(in);
        return new ChannelDataEvent(context, id, payload);
    }
}
