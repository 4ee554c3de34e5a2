/*
 * Counts usage against a fixed ceiling. value is set once, counter grows through increment and
 * goes back to zero through reset, and remained and isExceeded read the two together. The
 * increment methods and reset return this, so calls can be chained.
 */
package com.elrorio.util;

/**
 * Provides limit checking functionality.
 */
public class Limit {

    private final long value;
    /**
     * Starts at zero, and increment keeps it at or below value.
     */
    private long counter;

    private static final String[] messages = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    /**
     * Creates a new Limit instance.
     */
    public Limit(long value) {

        Assert.greaterOrEqual(value, 0L, messages[0]);
        this.value = value;
    }

    /**
     * Returns value.
     */
    public long getValue() {

       return this.value;
    }

    /**
     * Returns counter.
     */
    public long getCounter() {

       return this.counter;
    }

    /**
     * Returns remained value.
     */
    public long remained() {

       return this.value - this.counter;
    }

    /**
     * Increments counter by 1.
     */
    public Limit increment() {

       return increment(1L);
    }

    /**
     * Increments counter.
     */
    public Limit increment(long delta) {

        Assert.greaterOrEqual(delta, 0L, messages[1]);
        // Clamps the step to what is left, so counter never passes value. With value 5 and counter
        // 3, increment(4) adds min(2, 4) = 2 and counter becomes 5.
        this.counter += Math.min(remained(), delta);
        return this;
    }

    /**
     * Resets counter.
     */
    public Limit reset() {

       this.counter = 0;
       return this;
    }

    /**
     * Returns true if limit is exceeded.
     */
    public boolean isExceeded() {

        // True once counter reaches value, not only once it passes it, so a Limit of 0 is exceeded
        // from the start.
        return this.value <= this.counter;
    }

    public String toString() {

       // messages[2] and messages[3] frame the value and the counter; the closing brace is a
       // literal.
       return new StringBuffer().append(messages[2]).
           append(this.value).
           append(messages[3]).
           append(this.counter).
           append('}').toString();
    }

    private static char[] toXorChars(String encodedString) {

        char[] chars = encodedString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 81);
        }

        return chars;
    }

    @SuppressWarnings("fallthrough")
    private static String decodeString(char[] chars) {

        // Same in-place XOR scheme as in the other classes, with this class's own five keys.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 86);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 110);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 103);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 118);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 81);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
