package com.elrorio.util.collections;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import com.elrorio.util.functor.UnaryProcedure;

/**
 * A procedure that adds its arguments to a collection.
 */
public class CollectionAppender<T> extends UnaryProcedure<T>
{
    private final Collection<T> collection;

    /** @return an appender to a new list */
    public static <T> CollectionAppender<T> listAppender()
    {
        return new CollectionAppender<T>(new LinkedList<T>());
    }

    /** @return an appender to a new set, in the order of adding */
    public static <T> CollectionAppender<T> setAppender()
    {
        return new CollectionAppender<T>(new LinkedHashSet<T>());
    }

    public CollectionAppender(Collection<T> collection)
    {
        this.collection = collection;
    }

    public Collection<T> getCollection()
    {
        return collection;
    }

    @Override
    public void evaluate(T arg)
    {
        collection.add(arg);
    }
}
