package com.elrorio.util.functor;

/**
 * A binary function functor.
 */
public abstract class BinaryFunction<F, S, R> {

    public abstract R evaluate(F first, S second);

}
