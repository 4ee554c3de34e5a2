package com.elrorio.util.net;

/**
 * Thrown when an operation of a connection fails.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }

}
