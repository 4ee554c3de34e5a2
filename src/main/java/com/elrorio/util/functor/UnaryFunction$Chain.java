package com.elrorio.util.functor;

/**
 * The composition of two functions: the second applied to the result of the first.
 */
public class UnaryFunction$Chain<V, M, R> extends UnaryFunction<V, R> {

    private final UnaryFunction<V, ? extends M> first;
    private final UnaryFunction<? super M, ? extends R> then;

    public UnaryFunction$Chain(UnaryFunction<V, ? extends M> first, UnaryFunction<? super M, ? extends R> then) {
        this.first = first;
        this.then = then;
    }

    @Override
    public R evaluate(V arg) {
        return then.evaluate(first.evaluate(arg));
    }

}
