package com.elrorio.util.reflection;

/**
 * Thrown when a property can't be read or written.
 */
public class PropertyException extends Exception {

    private final ObjectProperty property;

    public PropertyException(Throwable cause, ObjectProperty property) {
        super(String.valueOf(property), cause);
        this.property = property;
    }

    public ObjectProperty getProperty() {
        return property;
    }

}
