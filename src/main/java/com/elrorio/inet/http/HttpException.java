/*
 * Checked exception that carries a message and an optional cause, which getException returns. The
 * static verbose flag is read by other classes in this package.
 */
package com.elrorio.inet.http;

import com.elrorio.util.ExceptionWrapper;

public class HttpException extends Exception implements ExceptionWrapper {
    private Exception cause;

    public HttpException (String message) {
        super(message);
    }

    public HttpException (String message, Exception cause) {
        this(message);
        this.cause = cause;
    }
    
    public Exception getException () {
        return cause;
    }
    
    public static boolean verbose;
}
