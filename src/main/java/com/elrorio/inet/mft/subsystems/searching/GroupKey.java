/*
 * Immutable search-index key naming a group within a domain, dispatched to a GroupKey$Handler by
 * accept. Both strings must be non-null at construction and are only read through getters.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class GroupKey implements IndexKey<GroupKey$Handler> {

    private final String domain;
    private final String group;

    // labels used by toString
    private final static String[] labels = new String[]{decode(prepare("")), decode(prepare(""))};

    public GroupKey(String domain, String group) {
        Assert.notNull(domain);
        this.domain = domain;

        Assert.notNull(group);
        this.group = group;
    }

    public Object accept(GroupKey$Handler handler) throws Visitable.VisitorException { return handler.visit(this); }

    public String getDomain() { return domain; }

    public String getGroup() { return group; }

    // -- object overrides
    @Override
    public String toString() {
        // Each value is followed by a single quote, and the text ends with a closing brace after
        // the group.
        return new StringBuilder().
            append(labels[0]).
            append(domain).
            append('\'').
            append(labels[1]).
            append(group).
            append('\'').
            append('}').toString();
    }


    /**
     * Only a one-character input is altered, by XOR with 53; other lengths pass through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 53);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (22, 74, 94, 120, 53), so index 7
     * uses 94; interning lets equal labels share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++)
        chars[i] ^= i % 5 == 0 ? 22 : i % 5 == 1 ? 74 : i % 5 == 2 ? 94 : i % 5 == 3 ? 120 : 53;
        return new String(chars).intern();
    }

}
