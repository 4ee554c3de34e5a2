package com.elrorio.util;

import java.io.Serializable;

/**
 * This class implements a thread-safe counter. The counter has both upper
 * and lower bounds. A counter can optionally be wrapped.
 */
public final class Counter implements Serializable {
    private long lowerBound;
    private long upperBound;
    private long value;
    private boolean wrapped;

    private static final String[] messages = new String[] {
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
    };


    /**
     * Constructor.
     *
     * @param lowerBound   the lowest value of the counter
     * @param upperBound   the highest value of the counter
     * @param wrapped      whether the counter wraps around at its bounds
     */
    public Counter(long lowerBound, long upperBound, boolean wrapped) {
        Assert.greaterOrEqual(upperBound, lowerBound, messages[1]);

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;

        reset();
        this.wrapped = wrapped;
    }

    /**
     * Copy constructor.
     *
     * @param counter the counter whos properties will be used to construct this object.
     */
    public Counter(Counter counter) {
        this(counter.lowerBound, counter.upperBound, counter.wrapped);
    }

    /**
     * Gets the lower bound of the counter.
     *
     * @return The counter's lower bound.
     */
    public long getLowerBound() {
        return lowerBound;
    }

    /**
     * Gets the upper bound of the counter.
     *
     * @return The counter's upper bound.
     */
    public long getUpperBound() {
        return upperBound;
    }

    /**
     * Determines whether or not the counter is wrapped.
     *
     * @return True if wrapped.
     */
    public boolean isWrapped() {
        return wrapped;
    }

    /**
     * Gets current value of the counter.
     *
     * @return The current counter value.
     */
    public synchronized long getValue() {
        return value;
    }

    /**
     * Determines if the value of the counter can be safely incremented,
     * without exceeding the upper bound (unless wrapped).
     *
     * @return True if incrementing the counter's value is ok.
     */
    public synchronized boolean incrementAllowed() {
        return (wrapped || value != upperBound);
    }

    /**
     * Determines if the value of the counter can be safely decremented,
     * without exceeding the lower bound (unless wrapped).
     *
     * @return True if decrementing the counter's value is ok.
     */
    public synchronized boolean decrementAllowed() {
        return (wrapped || value != lowerBound);
    }

    /**
     * Increments the current value of the counter. If the value is greater
     * than the upper bound, and if the counter is wrapped, the value of the counter
     * will be set to the lower bound.
     */
    public synchronized void increment() {
        Assert.isValidState(incrementAllowed(), messages[2]);

        value++;
        if (wrapped && (value == upperBound + 1)) {
            value = lowerBound;
        }
    }

    /**
     * Decrements the current value of the counter. If the value is smaller
     * than the lower bound, and if the counter is wrapped, the value of the counter
     * will be set to the upper bound.
     */
    public synchronized void decrement() {
        Assert.isValidState(decrementAllowed(), messages[0]);

        value--;
        if (wrapped && (value == lowerBound - 1)) {
            value = upperBound;
        }
    }

    /**
     * Resets the counter's value to the lower bound.
     */
    public synchronized void reset() {
        value = lowerBound;
    }

    /**
     * Determines whether or not two counters are equal.
     *
     * @param o the counter to check
     * @return True if equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Counter counter = (Counter) o;

        if (lowerBound != counter.lowerBound) {
            return false;
        }

        return upperBound == counter.upperBound;
    }

    /**
     * Gets the hash code value for this counter.
     *
     * @return The hash code value of the counter.
     */
    @Override
    public int hashCode() {
        int result;

        result = (int) (lowerBound ^ (lowerBound >>> 32));
        result = (29 * result) + (int) (upperBound ^ (upperBound >>> 32));

        return result;
    }

    /**
     * Returns a string representing the value of this counter.
     *
     * @return The value of this counter.
     */
    @Override
    public String toString() {
        return Long.toString(value);
    }

    private static String decodeString(char[] source) {
        int counter;
        int key;

        for (counter = 0; source.length > counter; counter++) {
            switch (counter % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 16;
            }

            source[counter] ^= key;
        }

        return new String(source).intern();
    }

    private static char[] seedChars(String seed) {
        char[] source = seed.toCharArray();
        if (source.length == 1) {
            source[0] = (char) (source[0] ^ 16);
        }
        return source;
    }
}
