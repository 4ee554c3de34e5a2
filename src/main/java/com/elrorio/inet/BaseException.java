package com.elrorio.inet;

public class BaseException extends Exception {
    
    /**
     * Creates a BaseException with no message or cause.
     */
    public BaseException() {
    }

    /**
     * Creates a BaseException with the specified message.
     *
     * @param message the error message.
     */
    public BaseException(String message) {
        super(message);
    }

    /**
     * Creates a BaseException with the specified message and cause. 
     *
     * @param message a message describing the error.
     * @param cause an exception representing the cause of the error.
     */
    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a BaseException with the specified cause.
     *
     * @param cause an exception representing the cause of the error.
     */
    public BaseException(Throwable cause) {
        super(cause);
    }
}
