package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A value that is a directory's path.
 */
public class DirectoryField implements FieldType {

    public String getDefaultValue() {
        return "";
    }

}
