package com.elrorio.util.reflection;

/**
 * Thrown when a reflective access fails.
 */
public class ReflectionException extends Exception {

    public ReflectionException(Throwable cause) {
        super(cause);
    }

}
