package com.elrorio.util.functor;

/**
 * The negation of a predicate.
 */
public class Predicate$Not extends Predicate {

    private final Predicate delegate;

    public Predicate$Not(Predicate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean evaluate() {
        return !delegate.evaluate();
    }

}
