/*
 * Keeps a byte array as a DataSource that allows both reading and writing at all times. Reads
 * stream over the current array. Each output stream collects bytes in memory and replaces the held
 * array with them only when it is closed.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MemorySource implements DataSource {

    //region Fields
    private byte[] buffer;
    //endregion

    //region Constructor
    public MemorySource(byte[] buffer) {
        Assert.notNull(buffer);
        // Stored by reference, so getBuffer and new input streams share this array with the
        // caller.
        this.buffer = buffer;
    }

    public MemorySource() {
        this(new byte[0]);
    }
    //endregion

    //region DataSource interface
    public boolean writeAllowed() {
        return true;
    }

    public boolean readAllowed() {
        return true;
    }

    public InputStream getInputStream() throws IOException {
        // Each input stream keeps the array that is current at call time, so a writer closed later
        // does not change what an open reader sees.
        return new ByteArrayInputStream(buffer);
    }

    public OutputStream getOutputStream() throws IOException {
        return new ByteArrayOutputStream() {

            //region OutputStream override
            @Override
            public void close() throws IOException {
                super.close();
                // Replaces the contents rather than appending; an output stream that is never
                // closed leaves the old contents in place.
                buffer = this.toByteArray();
            }
            //endregion
        };
    }
    //endregion

    //region Accessor methods
    public byte[] getBuffer() {
        // Returns the held array itself, so changes made through it show up in later reads.
        return buffer;
    }
    //endregion

    //region Object methods
    @Override
    public String toString() {
        return prefix + Arrays.toString(buffer) +
                '}';
    }
    //endregion

    //region Class definition end
    private static final String prefix = decryptString(toXorBuffer(""));
    private static char[] toXorBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= 100;
        return buffer;
    }

    private static String decryptString(char[] buffer) {
        for (int i = 0, length = buffer.length; i < length; i++)
            buffer[i] ^= (i % 5) == 0 ? '\t' : (i % 5) == 1 ? '-' : (i % 5) == 2 ? '|' : (i % 5) == 3 ? 'M' : 'd';
        return new String(buffer).intern();
    }
    //endregion
}
