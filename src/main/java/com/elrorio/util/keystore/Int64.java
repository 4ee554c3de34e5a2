/*
 * Reads and writes a signed 64-bit value as exactly LENGTH = 8 bytes in big-endian order through a
 * shared BigEndianBits helper. DateAssembler uses it for millisecond dates, and MIN_VALUE and
 * MAX_VALUE match the range of long.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Int64 {

    public static final long MIN_VALUE = -9223372036854775808L;
    public static final long MAX_VALUE = 9223372036854775807L;
    public static final int LENGTH = 8;
    private static final EndianBits ENDIAN_BITS = new BigEndianBits();
    public static long readValue(InputStream in) throws IOException {
        // Each call gets its own buffer, so concurrent calls share only the ENDIAN_BITS instance.
        byte[] bytes = new byte[LENGTH];
        IOTools.read(bytes, in);
        return ENDIAN_BITS.getLong(bytes, 0);
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        byte[] bytes = new byte[LENGTH];
        ENDIAN_BITS.putLong(value, bytes, 0);
        out.write(bytes);
    }
}
