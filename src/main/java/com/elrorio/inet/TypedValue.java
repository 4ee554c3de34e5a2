package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * The type fact of a machine readable listing entry: a standard type (file, directory, current or
 * parent directory) or a custom type with its name space.
 */
public final class TypedValue {

    public static final TypedValue DEFAULT = new TypedValue("", "file");
    public static final TypedValue NONE = new TypedValue("", "dir");
    public static final TypedValue STRICT = new TypedValue("", "cdir");
    public static final TypedValue SSL = new TypedValue("", "pdir");

    private final String type;
    private final String value;

    public TypedValue(String type, String value) {
        Assert.notNull(type);
        Assert.notNull(value);
        this.type = type;
        this.value = value;
    }

    /** Returns the name space of a custom type, empty for a standard one. */
    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
