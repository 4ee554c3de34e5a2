/*
 * Sends and receives each value as one raw byte.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCodec implements DataCodec<Byte> {

    public ByteCodec write(Byte o, OutputStream stream) throws IOException {
        // The mask gives 0 to 255, as OutputStream.write(int) expects; for example, -1 goes out as
        // 0xFF.
        stream.write(o & 0xFF);
        return this;
    }

    public Byte read(InputStream stream) throws IOException {
        // Narrowing back to byte restores the sign, so 0xFF reads as -1.
        return (byte) IOTools.read(stream);
    }
}
