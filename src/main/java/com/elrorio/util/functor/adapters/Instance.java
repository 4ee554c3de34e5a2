package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * True for the instances of a class.
 */
public class Instance<V> extends UnaryPredicate<V> {

    private final Class type;

    public Instance(Class type) {
        this.type = type;
    }

    @Override
    public boolean evaluate(V arg) {
        return type.isInstance(arg);
    }

}
