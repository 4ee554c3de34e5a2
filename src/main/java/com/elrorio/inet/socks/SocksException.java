package com.elrorio.inet.socks;

import com.elrorio.util.ExceptionWrapper;

/**
 * A failure of a connection made directly or through a SOCKS proxy.
 */
public class SocksException extends Exception implements ExceptionWrapper {
    private Exception cause;

    public SocksException(String message) {
        super(message);
    }

    public SocksException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }

    public Exception getException() {
        return cause;
    }
}
