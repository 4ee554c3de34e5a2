package com.elrorio.inet.transfer;

import com.elrorio.util.ExceptionWrapper;

/**
 * Exception that may wrap another exception.
 */
public class InetWrapperException extends Exception implements ExceptionWrapper {

    /**
     * Underlying exception
     */
    private Exception cause;


    /**
     * Constructs the exception.
     * 
     * @param message message
     */
    public InetWrapperException(String message) {
        super(message);
    }


    /**
     * Constructs the exception.
     *
     * @param message message
     * @param cause underlying exception
     */
    public InetWrapperException(String message, Exception cause) {
        this(message);
        this.cause = cause;
    }


    /**
     * Gets the underlying exception.
     * 
     * @return the underlying exception
     */
    public Exception getException() {
        return cause;
    }

}
