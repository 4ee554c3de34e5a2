/*
 * Models a closed interval between two Comparable bounds of the same runtime class, and the
 * constructor rejects a lower bound above the upper bound. includes, overlaps and compareTo all
 * work by comparing bounds with compareTo, while equals and hashCode use the bounds' own equals
 * and hashCode. The bounds are protected fields with no setters in this class, so the order
 * checked in the constructor holds unless a subclass reassigns them. Ranges sort by lower bound
 * first and then by upper bound.
 */
package com.elrorio.util;

public class Range implements Comparable {
    protected Comparable lowerBound;
    protected Comparable upperBound;

    public Range(Comparable lowerBound, Comparable upperBound) {
        Assert.notNull(lowerBound);
        Assert.notNull(upperBound);
        // Requiring the same class keeps compareTo between the two bounds meaningful.
        Assert.isTrue(lowerBound.getClass() == upperBound.getClass(), constants[0]);
        // Equal bounds are accepted, which gives a single-point range.
        Assert.isTrue(lowerBound.compareTo(upperBound) <= 0, constants[1]);

        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public Comparable getLowerBound() {
        return lowerBound;
    }

    public Comparable getUpperBound() {
        return upperBound;
    }

    public boolean includes(Comparable value) {
        // Both ends are inclusive: for [1,5], includes(1) and includes(5) are true and includes(6)
        // is false.
        return ((lowerBound.compareTo(value) <= 0) && (upperBound.compareTo(value) >= 0));
    }

    public boolean includes(Range range) {
        Assert.notNull(range);
        // Both ends of the argument must lie inside, so [1,10] includes [3,8] but not [3,12].
        return (includes(range.lowerBound) && includes(range.upperBound));
    }

    public boolean overlaps(Range range) {
        Assert.notNull(range);
        // The first two tests catch an end of this range lying inside the argument. The third
        // catches the argument lying wholly inside this range, where neither end of this range is
        // inside it. So [1,5] against [3,8] is true through 5, [1,10] against [3,8] is true only
        // through the third test, and [1,2] against [3,8] is false.
        return (range.includes(lowerBound) || range.includes(upperBound) || this.includes(range));
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing the exact classes means a subclass instance never equals a plain Range.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Range range = (Range)o;

        if (!lowerBound.equals(range.lowerBound)) {
            return false;
        }
        if (!upperBound.equals(range.upperBound)) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;

        result = lowerBound.hashCode();
        // The multiplier 29 makes swapped bounds hash differently, and the hash stays consistent
        // with equals because both use only the bounds.
        result = 29 * result + upperBound.hashCode();

        return result;
    }

    public String toString() {
        return lowerBound.toString() + constants[2] + upperBound.toString();
    }

    public int compareTo(Object o) {
        Range range = (Range)o;

        // Lower bounds decide unless they are equal, so [1,9] sorts before [2,3] and [1,3] before
        // [1,9]; a non-Range argument fails at the cast.
        if (!lowerBound.equals(range.lowerBound)) {
            return lowerBound.compareTo(range.lowerBound);
        }

        return upperBound.compareTo(range.upperBound);
    }

    private static final String[] constants = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
