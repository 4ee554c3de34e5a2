/*
 * Checked exception for client failures that can wrap an underlying exception, returned by
 * getException; the wrapped exception sits in its own field and is not passed to Exception, so
 * getCause stays null.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.ExceptionWrapper;

public class ClientException extends Exception implements ExceptionWrapper {
    protected final Exception cause;

    public ClientException(String msg) {
        this(msg, null);
    }

    public ClientException(String msg, Exception cause) {
        super(msg);
        this.cause = cause;
    }

    public ClientException(Exception cause) {
        // Takes the wrapped exception's message; a null cause throws NullPointerException here.
        this(cause.getMessage(), cause);
    }

    @Override
    public Exception getException() {
        return this.cause;
    }
}
