package com.elrorio.util.collections;

import java.util.Collection;
import java.util.Iterator;

import com.elrorio.util.functor.UnaryFunction;

/**
 * An iterator that returns the elements of another one transformed by a function.
 */
public class TransformIterator<T, R>
    implements Iterator<R>
{
    private final Iterator<? extends T> base;
    private final UnaryFunction<? super T, ? extends R> function;

    public static <T, R> TransformIterator<T, R> adapt(Iterator<? extends T> base, UnaryFunction<? super T, ? extends R> function)
    {
        return new TransformIterator<T, R>(base, function);
    }

    public static <T, R> TransformIterator<T, R> iterator(Collection<? extends T> collection, UnaryFunction<? super T, ? extends R> function)
    {
        return adapt(collection.iterator(), function);
    }

    public static <T, R> TransformIterator<T, R> iterator(T[] array, UnaryFunction<? super T, ? extends R> function)
    {
        return adapt(ArrayIterator.iterator(array), function);
    }

    public TransformIterator(Iterator<? extends T> base, UnaryFunction<? super T, ? extends R> function)
    {
        this.base = base;
        this.function = function;
    }

    public boolean hasNext()
    {
        return base.hasNext();
    }

    public R next()
    {
        return function.evaluate(base.next());
    }

    public void remove()
    {
        base.remove();
    }
}
