package com.elrorio.util.keystore;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An unsigned 32-bit number, big-endian.
 */
public final class Uint32 {

    public static final int LENGTH = 4;
    private static final EndianBits ENDIAN_BITS = new BigEndianBits();

    private Uint32() {
    }

    public static long readValue(InputStream in) throws IOException {
        return ENDIAN_BITS.getInt(IOTools.read(new byte[LENGTH], in), 0) & 0xFFFFFFFFL;
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        out.write(ENDIAN_BITS.putInt((int) value, new byte[LENGTH], 0));
    }

}
