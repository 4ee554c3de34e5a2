package com.elrorio.util.tar.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A size or time field: octal digits ended by one space.
 */
public class SizeTimeCodec extends NumberCodec {

    public SizeTimeCodec(int length) {
        super(length);
    }

    @Override
    protected long getDataLength() {
        return length - 1;
    }

    @Override
    protected void writeEOD(OutputStream out) throws IOException {
        out.write(' ');
    }

}
