package com.elrorio.inet;

/**
 * Signals a failure of the connection protocol: a refused channel or request,
 * or an unexpected reply.
 */
public class BaseException extends Exception {

    public BaseException(String message) {
        super(message);
    }
}
