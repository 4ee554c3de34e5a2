package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The request to read from an open file (type 5): handle, offset and length.
 */
public class FileReadRequest extends ProtocolMessage implements MessageVisitor {

    public static final int TYPE = 5;

    private final byte[] handle;
    private final long offset;
    private final int length;

    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        long id = UInt32.readValue(in);
        byte[] handle = LengthPrefixedIO.readBytes(in);
        long offset = Uint64.readUint64(in);
        ProtocolMessage message = new FileReadRequest(handle, offset, (int) UInt32.readValue(in));
        message.setLength(id);
        return message;
    }

    public FileReadRequest(byte[] handle, long offset, int length) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getReadLength() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        LengthPrefixedIO.writeBytes(handle, out);
        Uint64.writeUint64(offset, out);
        UInt32.writeUInt32(length, out);
    }

    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        return visitor.visit(this);
    }
}
