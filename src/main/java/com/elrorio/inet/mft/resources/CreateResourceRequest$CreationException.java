/*
 * Checked exception signalling that a resource could not be created, with the four usual
 * constructors that combine an optional message and cause.
 */
package com.elrorio.inet.mft.resources;

public class CreateResourceRequest$CreationException extends Exception {
    public CreateResourceRequest$CreationException() {
    }

    public CreateResourceRequest$CreationException(String message) {
        super(message);
    }

    public CreateResourceRequest$CreationException(Throwable cause) {
        super(cause);
    }

    public CreateResourceRequest$CreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
