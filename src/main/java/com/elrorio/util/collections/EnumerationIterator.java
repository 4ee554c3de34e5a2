package com.elrorio.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * <p>An <code>EnumerationIterator</code> adapts an <code>Enumeration</code> to an <code>Iterator</code>.</p>
 */
public class EnumerationIterator<T> implements Iterator<T> {

    /**
     * Adapts an enumeration to an <code>Iterator</code>. The resulting iterator does not support removal of elements.
     *
     * @param base The <code>Enumeration</code> to be adapted.
     */
    public static <T> Iterator<T> iterator(Enumeration<T> base) {
        return new EnumerationIterator<T>(base);
    }

    private final Enumeration<T> base;

    private static final String message = decodeString(stringToChars(""));

    /**
     * <p>
     * Constructs a <code>EnumerationIterator</code> of an <code>Enumeration</code>.
     * </p>
     * <p>
     * Note that an <code>EnumerationIterator</code> does not support element removal, so the
     * <code>remove()</code> method of an <code>EnumerationIterator</code> will raise an <code>UnsupportedOperationException</code>.
     * </p>
     *
     * @param base The <code>Enumeration</code> to be wrapped.
     */
    public EnumerationIterator(Enumeration<T> base) {
        this.base = base;
    }

    /**
     * Returns <code>true</code> if there are more elements to iterate over.
     *
     * @return <code>true</code> if there are more elements to iterate over.
     */
    public boolean hasNext() {
        return base.hasMoreElements();
    }

    /**
     * Returns the next element in the iteration.
     *
     * @return The next element in the iteration.
     */
    public T next() {
        return base.nextElement();
    }

    /**
     * An <code>EnumerationIterator</code> does not support element removal. This method will throw an exception if invoked.
     *
     * @throws UnsupportedOperationException An <code>EnumerationIterator</code> does not support removal of elements.
     */
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException(message);
    }

    private static char[] stringToChars(String value) {
        char[] result = value.toCharArray();

        if (result.length == 1) result[0] ^= 16;

        return result;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, i_1_ = chars.length; i < i_1_; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 16;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
