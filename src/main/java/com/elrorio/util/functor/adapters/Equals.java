package com.elrorio.util.functor.adapters;

import com.elrorio.util.functor.UnaryPredicate;

/**
 * True for the arguments equal to a value.
 */
public class Equals<V> extends UnaryPredicate<V> {

    private final Object value;

    public Equals(Object value) {
        this.value = value;
    }

    @Override
    public boolean evaluate(V arg) {
        return value == null ? arg == null : value.equals(arg);
    }

}
