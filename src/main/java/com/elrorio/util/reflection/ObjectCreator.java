package com.elrorio.util.reflection;

/**
 * Creates objects by their no-argument constructor.
 */
public final class ObjectCreator {

    private ObjectCreator() {
    }

    public static Object create(Class type) throws ReflectionException {
        return ConstructorInvoker.invoke(type);
    }

}
