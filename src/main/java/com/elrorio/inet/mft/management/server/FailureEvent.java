package com.elrorio.inet.mft.management.server;

/**
 * A service descriptor could not be saved.
 */
public class FailureEvent extends Exception {

    public FailureEvent(String message) {
        super(message);
    }

    public FailureEvent(Throwable cause) {
        super(cause);
    }
}
