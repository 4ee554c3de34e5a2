package com.elrorio.util.reflection;

/**
 * A text value.
 */
public class StringField implements FieldType {

    private final String defaultValue;

    public StringField() {
        this("");
    }

    public StringField(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

}
