/*
 * A store for a value of type T that can be written and read back, with checks saying which
 * direction is available.
 */
package com.elrorio.util.serialization;

import java.io.IOException;

public interface DataFile<T> {
    boolean writeAllowed();

    boolean readAllowed();

    void write(T data) throws IOException;

    T read() throws IOException;
}
