package com.elrorio.util.functor;

/**
 * True for every argument.
 */
public class UnaryPredicate$True<V> extends UnaryPredicate<V> {

    @Override
    public boolean evaluate(V arg) {
        return true;
    }

}
