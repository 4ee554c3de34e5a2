package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The request for the attributes of a path without following links, with the wanted attribute flags.
 */
public class FlaggedFileRecord extends PathRequest {

    private final ExtendedFlags flags;

    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        long id = UInt32.readValue(in);
        ProtocolMessage message = new FlaggedFileRecord(LengthPrefixedIO.readString(in, encoding),
                (ExtendedFlags) ExtendedFlags.readFlags(in, encoding));
        message.setLength(id);
        return message;
    }

    public FlaggedFileRecord(String path, ExtendedFlags flags) {
        super(path);
        Assert.notNull(flags);
        this.flags = flags;
    }

    public ExtendedFlags getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        flags.write(out);
    }
}
