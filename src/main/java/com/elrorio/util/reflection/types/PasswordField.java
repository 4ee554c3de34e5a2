package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A value that is a password, not shown.
 */
public class PasswordField implements FieldType {

    public String getDefaultValue() {
        return "";
    }

}
