package com.elrorio.util.reflection;

/**
 * Thrown when a property can't be read or written.
 */
public class PropertyException extends Exception {

    public PropertyException(Throwable cause, ObjectProperty property) {
        super(String.valueOf(property), cause);
    }

}
