/*
 * Walks a snapshot of a collection with a cursor that starts before the first element, at -1. next
 * advances the cursor and returns the element, and value rereads the current one. setPosition and
 * reset move the cursor freely, so the same elements can be visited again; removal is refused.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a List iterator functionality
 */
public class ListIterator
	implements Iterator {

	private static final int START_POS = -1;
	private List objects;
	private int position = START_POS;
	
    private static final String[] messages = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };
	
	/**
	 * Creates a new ListIterator instance.
	 */
	public ListIterator(Collection collection) {
		
		// ArrayList copies the elements, so later changes to the source collection are not seen.
		this.objects = new ArrayList(collection);
	}
	
	/**
	 * Returns index of current element.
	 */
	public int getPosition() {

		return this.position;
	}
	
	/**
	 * Sets position of internal cursor.
	 */
	public void setPosition(int position) {

        // The allowed range is -1 through size inclusive. It includes size, one past the last
        // index, where value() fails in List.get.
        Assert.inRangeInclusive(position, START_POS, this.objects.size(), messages[1]);
		this.position = position;
	}
	
	/**
	 * @throws UnsupportedOperationException Removal isn't supported.
	 */
	public void remove() {
		
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Checks whethere iterator has next element.
	 */
	public boolean hasNext() {
		
		// With three elements the cursor goes 0, 1, 2. At 2 the test 2 < 2 fails, so hasNext is
		// false. An empty list gives false from both clauses.
		return (this.position == START_POS && this.objects.size() > 0) ||
			this.position < this.objects.size() - 1;
	}
	
	/**
	 * Moves internal cursor to the next element (if any) and returns it.
	 */
	public Object next() {
		
        Assert.isTrue(hasNext(), messages[0]);
		this.position++;
		return value();
	}
	
	/**
	 * Returns current element.
	 */
	public Object value() {
		
		// Before the first next, or after reset, the cursor is -1, so List.get throws
		// IndexOutOfBoundsException.
		return this.objects.get(this.position);
	}
	
	/**
	 * Resets this iterator.
	 */
	public void reset() {
		
		setPosition(START_POS);
	}

    private static char[] toXorChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 74);
        }

        return chars;
    }

    @SuppressWarnings("fallthrough")
    private static String decodeString(char[] chars) {

        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 7);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 36);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 17);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 82);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 74);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
