/*
 * Pairs a non-null name with a long count, and orders entries by the count alone so they can be
 * ranked by how often each name occurred. The name is checked through setName, both when
 * constructing and when set later. increment adds one to the count. toString combines the name and
 * value with two fixed labels built at class load.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Assert;

public class NamedEntry implements Comparable<Object> {

    private String name;
    private long value;

    /**
     * Starts with an empty name and a zero count.
     */
    public NamedEntry() {
        this("", 0L);
    }

    public NamedEntry(String name, long value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null is rejected here, and the constructors also go through this setter, so getName
        // never returns null.
        Assert.notNull(name);
        this.name = name;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * No overflow check: incrementing Long.MAX_VALUE wraps to Long.MIN_VALUE.
     */
    public void increment() {
        value++;
    }

    /**
     * Casts without checking, so a non-NamedEntry argument throws ClassCastException. Orders
     * ascending by value only: (a,2) against (b,5) gives -1, and (a,3) against (b,3) gives 0
     * whatever the names are. Explicit comparisons avoid the overflow that subtracting longs could
     * cause.
     */
    public int compareTo(Object o) {
        NamedEntry that = (NamedEntry) o;
        return value<that.value?-1:value==that.value?0:1;
    }

    /**
     * Two label strings made once at class load; toString reads them by index.
     */
    private static final String[] labels = { decodeText(toKeyedChars("")), decodeText(toKeyedChars("")) };

    @Override public String toString() {
        // labels[1] comes before the name, the name is followed by a quote and then labels[0], and
        // the value is followed by a closing brace.
        return labels[1]+name+'\''+labels[0]+value+'}';
    }

    /**
     * Changes only an input of exactly one character, by one extra XOR.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^44);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Overwrites the array passed in; each caller passes a fresh array from toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)93:i%5==1?(char)105:i%5==2?(char)35:i%5==3?(char)62:44));
        }
        return new String(chars).intern();
    }

}
