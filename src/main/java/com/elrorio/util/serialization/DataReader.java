/*
 * Reads one value of type T from an input stream.
 */
package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.InputStream;

public interface DataReader<T> {
    T read(InputStream in) throws IOException;
}
