package com.elrorio.util.functor;

/**
 * True for null.
 */
public class IsNull<V> extends UnaryPredicate<V> {

    @Override
    public boolean evaluate(V arg) {
        return arg == null;
    }

}
