package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the warning reply (type 1): the message up to the end of the line.
 */
public final class LineMessageCodec extends AbstractPacket {

    private static final byte TYPE_CODE = 1;

    @Override
    public byte getTypeCode() {
        return TYPE_CODE;
    }

    @Override
    public Class getPacketClass() {
        return TextValue.class;
    }

    @Override
    public Marker read(InputStream in) throws IOException {
        return new TextValue(readLine(in));
    }

    @Override
    public void write(Marker marker, OutputStream out) throws IOException {
        checkType(marker);
        out.write(TYPE_CODE);
        out.write(((TextValue) marker).getValue().getBytes(charset));
        out.write(NEWLINE);
    }
}
