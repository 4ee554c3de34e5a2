package com.elrorio.util;

/**
 * Hands out the numbers from a first value to a last one in turn, starting over after the last.
 */
public class Sequence {

    private final long first;
    private final long last;
    private long next;

    public Sequence(long first, long last) {
        Assert.isTrue(first <= last, "first > last");
        this.first = first;
        this.last = last;
        this.next = first;
    }

    public synchronized long nextValue() {
        long value = next;
        next = (value == last) ? first : value + 1;
        return value;
    }

}
