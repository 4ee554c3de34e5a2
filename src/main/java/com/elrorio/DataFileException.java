package com.elrorio;

import java.io.IOException;

/**
 * Thrown when a data file can not be read, its content being malformed.
 */
public class DataFileException extends IOException {

    public DataFileException(Throwable cause) {
        super(cause);
    }
}
