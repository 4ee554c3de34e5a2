/*
 * Writes one value to an output stream and returns a DataWriter, so calls can be chained.
 */
package com.elrorio.util.serialization;

import java.io.IOException;
import java.io.OutputStream;

public interface DataWriter<T> {
    DataWriter<T> write(T data, OutputStream out) throws IOException;
}
