/*
 * Codec with type code 5 for DataBlockMessage. write emits the timestamp as 32-bit, the data
 * length-prefixed, the offset as 64-bit and the length as 32-bit, and read consumes the fields in
 * that same order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordCodec implements MessageCodec5 {

    public int getTypeCode() {
        return 5;
    }


    public Class[] getMessageClasses() {
        return new Class[]{
                DataBlockMessage.class
        };
    }


    public void write(ChannelEvent c, OutputStream out) throws IOException {
        DataBlockMessage e = (DataBlockMessage) c;

        UInt32.writeUInt32(e.getTimestamp(), out);
        LengthPrefixedIO.writeBytes(e.getData(), out);
        Uint64.writeUint64(e.getOffset(), out);
        UInt32.writeUInt32(e.getLength(), out);
    }


    public ChannelEvent read(ClientSessionContext source, InputStream in) throws IOException {
        long chid = UInt32.readUInt32(in);
        byte[] data = LengthPrefixedIO.readBytes(in);
        long offset = Uint64.readUint64(in);
        // The cast keeps the low 32 bits, so an unsigned value above 2147483647 comes back as a
        // negative int.
        int length = (int) UInt32.readUInt32(in);
        return new DataBlockMessage(source, chid, data, offset, length);
    }
}
