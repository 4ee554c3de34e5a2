package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;
import java.io.InputStream;

/**
 * The request to create a directory (type 14): path and attributes.
 */
public class PathEntry2 extends PathEntry {

    public static final int TYPE = 14;

    public static ProtocolMessage readFrom(InputStream in, String charset) throws IOException {
        long id = UInt32.readValue(in);
        String name = LengthPrefixedIO.readString(in, charset);
        ProtocolMessage record = new PathEntry2(name, ProfileData.read(in, charset));
        record.setLength(id);
        return record;
    }

    public PathEntry2(String path, ProfileData attrs) {
        super(TYPE, path, attrs);
    }

    @Override
    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        return visitor.visit(this);
    }
}
