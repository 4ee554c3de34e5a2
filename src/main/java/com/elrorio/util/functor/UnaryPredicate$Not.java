package com.elrorio.util.functor;

/**
 * The negation of a predicate.
 */
public class UnaryPredicate$Not<V> extends UnaryPredicate<V> {

    private final UnaryPredicate<? super V> delegate;

    public UnaryPredicate$Not(UnaryPredicate<? super V> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean evaluate(V arg) {
        return !delegate.evaluate(arg);
    }

}
