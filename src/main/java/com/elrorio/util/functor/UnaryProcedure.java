package com.elrorio.util.functor;

/**
 * A unary procedure functor: does something with its argument.
 */
public abstract class UnaryProcedure<V> {

    public abstract void evaluate(V arg);

}
