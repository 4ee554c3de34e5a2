/*
 * Immutable search-index key naming a whole domain, dispatched to a DomainKey$Handler by accept;
 * the domain must be non-null.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class DomainKey implements IndexKey<DomainKey$Handler> {


    private final String domain;

    // label used by toString
    private final static String label = decode(prepare(""));

    public DomainKey(String domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public Object accept(DomainKey$Handler handler) throws Visitable.VisitorException { return handler.visit(this); }

    public String getDomain() { return domain; }

    // -- object overrides
    @Override
    public String toString() {
        // The label comes first, then the domain, a single quote, and a closing brace.
        return new StringBuilder().
            append(label).
            append(domain).
            append('\'').
            append('}').toString();
    }

    /**
     * Only a one-character input is altered, by XOR with 99; others pass through.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 99);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 (40, 15, 18, 31, 99), so index 5
     * uses 40 again; the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++)
            chars[i] ^= i % 5 == 0 ? 40 : i % 5 == 1 ? 15 : i % 5 == 2 ? 18 : i % 5 == 3 ? 31 : 99;
        return new String(chars).intern();
    }

}
