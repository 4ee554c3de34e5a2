/*
 * Single-byte type-flag codec: write emits the low eight bits of the character, and read turns the
 * next stream byte back into a char.
 */
package com.elrorio.util.tar.codec;

import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TypeCodec implements DataCodec<Character> {

    @Override
    public DataWriter<Character> write(Character data, OutputStream out) throws IOException {
        // The cast drops everything above the low byte, so characters beyond 255 do not
        // round-trip.
        out.write((byte) data.charValue());
        return this;
    }

    @Override
    public Character read(InputStream in) throws IOException {
        return (char) IOTools.read(in);
    }

}
