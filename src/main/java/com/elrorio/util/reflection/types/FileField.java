package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A value that is a file's path.
 */
public class FileField implements FieldType {

    public String getDefaultValue() {
        return "";
    }

}
