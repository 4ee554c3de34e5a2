package com.elrorio.util.serialization;

public class DataSourceFactory$CreationException extends Exception {

    public DataSourceFactory$CreationException() {
    }

    public DataSourceFactory$CreationException(String message) {
        super(message);
    }

    public DataSourceFactory$CreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataSourceFactory$CreationException(Throwable cause) {
        super(cause);
    }
}
