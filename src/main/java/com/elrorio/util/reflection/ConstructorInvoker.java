package com.elrorio.util.reflection;

import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.TransformIterator;
import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Creates objects by the constructor that takes the given arguments.
 */
public final class ConstructorInvoker {

    private ConstructorInvoker() {
    }

    /**
     * @throws ReflectionException if there is no such constructor or it fails
     */
    public static Object invoke(Class target, Object... args) throws ReflectionException {
        try {
            List<Class> types = Algorithms.copy(TransformIterator.iterator(args, new ObjectClass()));
            Constructor constructor = ConstructorFinder.find(target, new ConstructorParametersEqual(false, types));
            if (constructor == null) {
                throw new NoSuchMethodException(target.getName());
            }
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

}
