package com.elrorio.util;

/**
 * Chooses classes, e.g. of those loaded from a jar.
 */
public interface ClassFilter {

    boolean accept(Class clazz);

}
