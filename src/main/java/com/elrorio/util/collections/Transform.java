package com.elrorio.util.collections;

import com.elrorio.util.functor.UnaryFunction;

/**
 * A function written as a transformation of an input into an output.
 */
public abstract class Transform<T, R> extends UnaryFunction<T, R>
{
    public abstract R transform(T input);

    @Override
    public R evaluate(T arg)
    {
        return transform(arg);
    }
}
