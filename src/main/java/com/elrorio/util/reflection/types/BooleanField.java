package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A yes-no value.
 */
public class BooleanField implements FieldType {

    private final boolean defaultValue;

    public BooleanField() {
        this(false);
    }

    public BooleanField(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

}
