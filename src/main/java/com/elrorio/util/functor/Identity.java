package com.elrorio.util.functor;

/**
 * The function that returns its argument.
 */
public class Identity<V> extends UnaryFunction<V, V> {

    public static <V> Identity<V> instance() {
        return new Identity<V>();
    }

    @Override
    public V evaluate(V arg) {
        return arg;
    }

}
