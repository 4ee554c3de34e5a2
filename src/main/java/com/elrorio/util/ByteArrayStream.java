package com.elrorio.util;

import java.io.ByteArrayInputStream;

/**
 * A stream that reads an array of bytes.
 */
public class ByteArrayStream extends ByteArrayInputStream {

    public ByteArrayStream() {
        this(new byte[0]);
    }

    public ByteArrayStream(byte[] data) {
        super(data);
    }

}
