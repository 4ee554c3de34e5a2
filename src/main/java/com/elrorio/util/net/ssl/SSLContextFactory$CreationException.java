package com.elrorio.util.net.ssl;

/**
 * Thrown by an {@link SSLContextFactory} that fails.
 */
public class SSLContextFactory$CreationException extends Exception {

    public SSLContextFactory$CreationException(String message) {
        super(message);
    }

    public SSLContextFactory$CreationException(Throwable cause) {
        super(cause);
    }

}
