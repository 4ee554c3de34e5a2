/*
 * Holds a size value and a non-null Predicate as an immutable query node, and hands it to a
 * Visitor through accept, which calls the visitor's handle and returns whatever that returns.
 * toString builds its description from two entries of a string table that a static initializer
 * fills once when the class loads.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class SizeQuery implements VisitableNode<SizeQuery.Visitor> {
    private final long value;
    private final Predicate predicate;

    /**
     * The predicate is checked with Assert.notNull before it is stored; value has no range check,
     * so zero or negative sizes are kept as given.
     */
    public SizeQuery(long value, Predicate predicate) {
        this.value = value;
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    /**
     * Any VisitorException thrown by handle passes straight through to the caller.
     */
    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public Predicate getPredicate() {
        return predicate;
    }


    private static final String[] texts;
    // Decodes the encoded string table once at class initialization.
    static {
        String[] parts = {
                "",
                ""
        };
        // Each entry is replaced in place by the result of xorChars and then textOf, so texts
        // keeps the same order as parts.
        for(int i = 0; i < parts.length; i++) {
            char[] chars = xorChars(parts[i]);
            String key = textOf(chars);
            parts[i] = key;
        }
        texts = parts;
    }

    @Override
    public String toString() {
        return "" + texts[1] + value + texts[0] + predicate + '}';
    }

    private static char[] xorChars(String text) {
        char[] data = text.toCharArray();
        // Only a one-character string gets this extra XOR before textOf; empty and longer strings
        // pass through unchanged.
        if (data.length == 1) {
            data[0] ^= 0x5f;
        }
        return data;
    }

    public static int instanceCounter;

    private static String textOf(char[] buffer) {
        int size = buffer.length;
        for (int i = 0; i < size; i++) {
            final char c = buffer[i];
            int key;
            // The key depends on the position modulo 5, so the five keys repeat in a cycle:
            // positions 0 and 5 share a key, as do 1 and 6. An empty buffer skips the loop and
            // yields an empty interned string.
            switch (i % 5) {
                case 0:
                    key = 'Y';
                    break;
                case 1:
                    key = 0x14;
                    break;
                case 2:
                    key = 'P';
                    break;
                case 3:
                    key = 'S';
                    break;
                default:
                    key = 0x5f;
                    break;
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

    public static interface Visitor extends Visitable.VisitorBase {
        Object handle(SizeQuery query) throws Visitable.VisitorException;
    }
}
