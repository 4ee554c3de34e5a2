package com.elrorio.util.net.ssl;

/**
 * Thrown when an SSL context can't be made.
 */
public class SSLContextTools$CreationException extends Exception {

    public SSLContextTools$CreationException(String message) {
        super(message);
    }

    public SSLContextTools$CreationException(Throwable cause) {
        super(cause);
    }

}
