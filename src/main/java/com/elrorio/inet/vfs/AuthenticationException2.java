package com.elrorio.inet.vfs;

/**
 * A login that was refused.
 */
public class AuthenticationException2 extends Exception {

    public AuthenticationException2(String message) {
        super(message);
    }

    public AuthenticationException2(String message, Throwable cause) {
        super(message, cause);
    }
}
