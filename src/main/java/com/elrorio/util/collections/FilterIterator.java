/*
 * Wraps another iterator and yields only the elements the predicate accepts, reading one element
 * ahead. hasNext pulls from the base iterator until a match is found, parks it in next and raises
 * nextSet. next hands that element out and clears the flag. remove passes through to the base
 * iterator only straight after next. The static helpers build the same filter over a collection,
 * an enumeration or an array.
 */
package com.elrorio.util.collections;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilterIterator<T>
    implements Iterator<T>
{

    private final Iterator<? extends T>    base;
    private final UnaryPredicate<? super T>          predicate;

    /**
     * Holds the element found by look-ahead; its value matters only while nextSet is true.
     */
    private T next;
    private boolean   nextSet;
    /**
     * True only between a next call and the following hasNext or remove. Once look-ahead has
     * advanced the base iterator, base.remove would drop the wrong element, so setNext clears this
     * flag.
     */
    private boolean   canRemove;
    private static final String removeMessage = charsToString(stringToChars(""));


    public static <E> Iterator<E> adapt(Iterator<? extends E> base, UnaryPredicate<? super E> predicate)
    {
        return new FilterIterator<E>(base, predicate);
    }


    public static <E> Iterator<E> iterator(Collection<? extends E> collection, UnaryPredicate<? super E> returnIf)
    {
        return adapt(collection.iterator(), returnIf);
    }


    public static <E> Iterator<E> iterator(Enumeration<E> enumeration, UnaryPredicate<? super E> returnIf)
    {
        return adapt(EnumerationIterator.iterator(enumeration), returnIf);
    }


    public static <E> Iterator<E> iterator(E[] array, UnaryPredicate<? super E> returnIf)
    {
        return adapt(ArrayIterator.iterator(array), returnIf);
    }


    public FilterIterator(Iterator<? extends T> base, UnaryPredicate<? super T> predicate)
    {
        this.base = base;
        this.predicate = predicate;
    }


    public boolean hasNext()
    {
        // Short-circuits so an element already found is not searched for again; repeated hasNext
        // calls after a match consume nothing from the base.
        return nextSet || setNext();
    }


    public T next()
    {
        if (hasNext()) {
            nextSet = false;
            canRemove = true;
            return getNext();
        } else {
            throw new NoSuchElementException();
        }
    }


    public void remove()
    {
        Assert.isValidState(canRemove, removeMessage);
        base.remove();
        canRemove = false;
    }


    private T getNext()
    {
        T temp = next;
        // Clears the field so the iterator keeps no reference to an element it has already handed
        // out.
        next = null;
        return temp;
    }


    private boolean setNext()
    {
        int guard = Algorithms.guard;

        // Stops at the first element the predicate accepts. For example, with base 1,2,3 and an
        // is-even test, it reads 1, rejects it, reads 2 and stops with 3 still unread.
        while (base.hasNext() && !nextSet) {
            next = base.next();
            nextSet = predicate.evaluate(next);
            if (guard != 0) {
                break;
            }
        }
        canRemove = false;

        if (!nextSet) {
            // A rejected last element is dropped, so next stays null when no match remains.
            next = null;
        }

        return nextSet;
    }

	private static char[] stringToChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length==1) {cs[0]^='@';}return cs;
	}

	// Decodes a string constant by XOR with a repeating five-value key.
	private static String charsToString(char[] cs)
	{
		for (int i=0, l=cs.length; l>i; i++) {
			switch (i%5) {
				case 0: cs[i]=(char)((int)cs[i]^108); break;
				case 1: cs[i]=(char)((int)cs[i]^20); break;
				case 2: cs[i]=(char)((int)cs[i]^41); break;
				case 3: cs[i]=(char)((int)cs[i]^34); break;
				default: cs[i]=(char)((int)cs[i]^64); break;
			}
		}
		return new String(cs).intern();
	}
}
