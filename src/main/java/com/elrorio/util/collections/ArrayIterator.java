package com.elrorio.util.collections;

import com.elrorio.util.event.AbstractEvent;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Adapts an Array to an Iterator so that the Array's objects may be streamed and processed.
 * <p>
 * ...
 * String[] array = ...;
 * Iterator iterator = new ArrayIterator(array);
 * while(iterator.hasNext()) {
 * }
 * ...
 * <p>
 * see java.util.Iterator
 */
public class ArrayIterator<T> implements Iterator<T> {
    private final T[] data;
    private int index;

    private static final String message = decodeString(stringToChars(""));

    /**
     * Returns an iterator for the elements in an array.
     *
     * @param <T>  component type of the array.
     * @param data array whose elements are to be iterated.
     * @return An iterator for the elements in the array.
     */
    public static <T> Iterator<T> iterator(T[] data) {
        return new ArrayIterator<T>(data);
    }

    /**
     * Constructs an array iterator that operates on an array.
     * <p>
     * <p>Iteration always begins at the first element in the data array.</p>
     *
     * @param data Data array.
     */
    public ArrayIterator(T[] data) {
        this.data = data;
        this.index = -1;
    }

    /**
     * Returns true if there are more elements in the Array.
     *
     * @return True if there are more elements in the Array.
     */
    public boolean hasNext() {
        return index < (data.length - 1);
    }

    /**
     * Return the next element in the Array.
     *
     * @return Next Object.
     * @throws java.util.NoSuchElementException Thrown when an attempt is made to
     *                                          obtain an element beyond the end of an array.
     */
    public T next() {
        int guard = Algorithms.guard;

        if (!hasNext()) throw new NoSuchElementException();

        T result = data[++index];

        if (guard != 0) AbstractEvent.toggled = !AbstractEvent.toggled;

        return result;
    }

    /**
     * Element removal is not supported.
     *
     * @throws java.lang.UnsupportedOperationException Thrown when a specified operation
     *                                                 is not supported.
     */
    public void remove() {
        throw new UnsupportedOperationException(message);
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();

        if (result.length == 1) result[0] ^= 0x000A;

        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, i_2_ = chars.length; i < i_2_; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 10;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
