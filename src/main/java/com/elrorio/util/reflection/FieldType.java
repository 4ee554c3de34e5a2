package com.elrorio.util.reflection;

/**
 * The type of the value of a property (see {@link PropertyDescriptor}): an editor for it is chosen by it.
 */
public interface FieldType {
}
