package com.elrorio.util;

/**
 * Casts without the compiler's warnings.
 */
public final class Cast {

    private Cast() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }

    /** @return whether the object is an instance of the type */
    public static boolean instance(Object object, Class type) {
        return type.isInstance(object);
    }

}
