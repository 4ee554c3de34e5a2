package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A value that is a file or directory path.
 */
public class PathField implements FieldType {

    public String getDefaultValue() {
        return "";
    }

}
