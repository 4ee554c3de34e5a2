/*
 * Converts 32-bit ints to and from exactly four bytes. The byte order is chosen at construction
 * and fixed for the codec's life. Both directions hand the packing to an EndianBits helper: write
 * fills a new four-byte buffer and sends it in one call, and read takes four bytes and unpacks
 * them from offset 0.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.EndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.LittleEndianBits;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Int32Codec
implements DataCodec<Integer> {

    private final EndianBits endianBits;

    public Int32Codec() {
        // Defaults to big-endian.
        this(false);
    }

    public Int32Codec(boolean littleEndian) {
        this.endianBits = littleEndian ? new LittleEndianBits() : new BigEndianBits();
    }

    public boolean isLittleEndian() {
        return endianBits instanceof LittleEndianBits;
    }

    public Int32Codec write(Integer i, OutputStream s) throws IOException {
        byte[] bytes = new byte[4];
        // A null Integer throws NullPointerException on unboxing before any byte is written.
        s.write(endianBits.putInt(i.intValue(), bytes, 0));
        return this;
    }

    public Integer read(InputStream s) throws IOException {
        return endianBits.getInt(IOTools.read(new byte[4], s), 0);
    }

    /**
     * Public mutable static that the ArbitraryLengthDataCodec and BeanCodec constructors read and
     * flip.
     */
    public static boolean toggleState;

}
