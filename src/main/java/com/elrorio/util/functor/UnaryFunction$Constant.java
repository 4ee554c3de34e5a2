package com.elrorio.util.functor;

/**
 * The function that returns one value whatever its argument.
 */
public class UnaryFunction$Constant<V, R> extends UnaryFunction<V, R> {

    private final R value;

    public UnaryFunction$Constant(R value) {
        this.value = value;
    }

    @Override
    public R evaluate(V arg) {
        return value;
    }

}
