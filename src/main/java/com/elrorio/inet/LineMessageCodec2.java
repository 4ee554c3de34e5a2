package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the error reply (type 2): the message up to the end of the line.
 */
public final class LineMessageCodec2 extends AbstractPacket {

    private static final byte TYPE_CODE = 2;

    @Override
    public byte getTypeCode() {
        return TYPE_CODE;
    }

    @Override
    public Class getPacketClass() {
        return TextValue2.class;
    }

    @Override
    public Marker read(InputStream in) throws IOException {
        return new TextValue2(readLine(in));
    }

    @Override
    public void write(Marker marker, OutputStream out) throws IOException {
        checkType(marker);
        out.write(TYPE_CODE);
        out.write(((TextValue2) marker).getValue().getBytes(charset));
        out.write(NEWLINE);
    }
}
