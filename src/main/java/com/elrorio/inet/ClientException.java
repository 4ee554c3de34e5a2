package com.elrorio.inet;

public class ClientException extends Exception {
    
    /**
     * Creates a ClientException with no message or cause.
     */
    public ClientException() {
    }

    /**
     * Creates a ClientException with the specified message.
     *
     * @param message the error message.
     */
    public ClientException(String message) {
        super(message);
    }

    /**
     * Creates a ClientException with the specified message and cause. 
     *
     * @param message a message describing the error.
     * @param cause an exception representing the cause of the error.
     */
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a ClientException with the specified cause.
     *
     * @param cause an exception representing the cause of the error.
     */
    public ClientException(Throwable cause) {
        super(cause);
    }
}
