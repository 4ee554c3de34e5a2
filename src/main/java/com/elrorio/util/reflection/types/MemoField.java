package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

/**
 * A value that is a text of several lines.
 */
public class MemoField implements FieldType {

    public String getDefaultValue() {
        return "";
    }

}
