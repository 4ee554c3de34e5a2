package com.elrorio.inet.error;

import com.elrorio.util.ExceptionWrapper;

/**
 * Client exception wrapper.
 */
public class ClientException extends Exception implements ExceptionWrapper {

    private Exception cause;

    /**
     * Creates instance of exception class
     *
     * @param message exception text message
     */
    public ClientException(String message) {
        super(message);
    }

    /**
     * Creates exception class wrapper around specified {@link Exception}
     *
     * @param message exception text message
     * @param cause   cause of exception
     */
    public ClientException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    /**
     * Returns exception which is wrapped
     *
     * @return exception which is wrapped
     */
    public Exception getException() {
        return cause;
    }

}
