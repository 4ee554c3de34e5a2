package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The request to write to an open file (type 6): handle, offset and data.
 */
public class FileReadPacket extends ProtocolMessage implements MessageVisitor {

    public static final int TYPE = 6;

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        long id = UInt32.readValue(in);
        byte[] handle = LengthPrefixedIO.readBytes(in);
        long offset = Uint64.readUint64(in);
        ProtocolMessage message = new FileReadPacket(handle, offset, LengthPrefixedIO.readBytes(in));
        message.setLength(id);
        return message;
    }

    public FileReadPacket(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Assert.notNull(handle);
        Assert.notNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        LengthPrefixedIO.writeBytes(handle, out);
        Uint64.writeUint64(offset, out);
        LengthPrefixedIO.writeBytes(data, out);
    }

    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        return visitor.visit(this);
    }
}
