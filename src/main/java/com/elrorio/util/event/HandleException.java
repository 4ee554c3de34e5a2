package com.elrorio.util.event;

/**
 * Thrown when an event that must be handled was not, or when its handling failed.
 */
public class HandleException extends RuntimeException {

    public HandleException(AbstractEvent event) {
        super(String.valueOf(event));
    }

    public HandleException(Throwable cause, AbstractEvent event) {
        super(String.valueOf(event), cause);
    }

}
