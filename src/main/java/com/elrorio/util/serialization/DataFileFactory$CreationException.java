package com.elrorio.util.serialization;

public class DataFileFactory$CreationException extends Exception {

    public DataFileFactory$CreationException() {
    }

    public DataFileFactory$CreationException(String message) {
        super(message);
    }

    public DataFileFactory$CreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataFileFactory$CreationException(Throwable cause) {
        super(cause);
    }
}
