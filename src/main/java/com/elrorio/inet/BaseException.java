package com.elrorio.inet;

import java.io.IOException;

/**
 * Signals a failure of the connection protocol: a refused channel or request,
 * or an unexpected reply.
 */
public class BaseException extends IOException {

    public BaseException(String message) {
        super(message);
    }
}
