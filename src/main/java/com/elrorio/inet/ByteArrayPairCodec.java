/*
 * Serializes PairedDataMessage values as a boolean flag followed by two length-prefixed byte
 * arrays, and rebuilds them in the same order, tied to the session context that read them.
 * getTypeId returns 4, and getTypes lists the single class this codec handles.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayPairCodec implements PacketCodec {

    public int getTypeId() {
        return 4;
    }


    public Class[] getTypes() {
        return new Class[]{
                PairedDataMessage.class
        };
    }


    public void write(LimitedRequest c, OutputStream out) throws IOException {
        PairedDataMessage e = (PairedDataMessage) c;

        BooleanValue.writeFlag(e.isFlag(), out);
        LengthPrefixedIO.writeBytes(e.getFirst(), out);
        LengthPrefixedIO.writeBytes(e.getSecond(), out);
    }


    /**
     * The fields must be read in exactly the order write emits them: flag, first array, second
     * array. Reordering either side breaks the other.
     */
    public LimitedRequest read(ClientSessionContext source, InputStream in) throws IOException {
        boolean flag = BooleanValue.readFlag(in);
        byte[] b1 = LengthPrefixedIO.readBytes(in);
        byte[] b2 = LengthPrefixedIO.readBytes(in);
        return new PairedDataMessage(source, flag, b1, b2);
    }
}
