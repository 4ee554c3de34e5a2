/*
 * Static helpers around DataReader; the private constructor keeps the class from being
 * instantiated.
 */
package com.elrorio.util.serialization;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DataCodecTools {
    /**
     * Turns an EOFException into null. Other IOExceptions still propagate, and a reader that
     * itself returns null looks the same as end of stream.
     */
    public static <T> T read(DataReader<T> reader, InputStream in) throws IOException {
        try {
            return reader.read(in);
        } catch (EOFException e) {
            return null;
        }
    }

    private DataCodecTools() {
    }
}
