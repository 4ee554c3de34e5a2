package com.elrorio.util.functor;

/**
 * The negation of a binary predicate.
 */
public class BinaryPredicate$Not<F, S> extends BinaryPredicate<F, S> {

    private final BinaryPredicate<? super F, ? super S> delegate;

    public BinaryPredicate$Not(BinaryPredicate<? super F, ? super S> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean evaluate(F first, S second) {
        return !delegate.evaluate(first, second);
    }

}
