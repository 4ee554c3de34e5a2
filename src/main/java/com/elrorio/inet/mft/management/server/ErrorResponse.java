package com.elrorio.inet.mft.management.server;

/**
 * A service could not be created or configured; carries the cause back to the caller.
 */
public class ErrorResponse extends Exception {

    public ErrorResponse() {
    }

    public ErrorResponse(String message) {
        super(message);
    }

    public ErrorResponse(Throwable cause) {
        super(cause);
    }
}
