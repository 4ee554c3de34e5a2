package com.elrorio.util.tar.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The checksum field: octal digits ended by a zero and a space.
 */
public class ChecksumCodec extends NumberCodec {

    public ChecksumCodec(int length) {
        super(length);
    }

    @Override
    protected void writeEOD(OutputStream out) throws IOException {
        out.write(0);
        out.write(' ');
    }

}
