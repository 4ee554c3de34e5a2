/*
 * Builds a leaf search query that pairs a Calendar with a Predicate, both required to be non-null.
 * accept passes this node to ModificationDateQuery$Visitor.handle, and the visitor reads the two
 * values through the getters. The node does nothing else with them.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

import java.util.Calendar;

public class ModificationDateQuery implements VisitableNode<ModificationDateQuery$Visitor> {

    /**
     * The Calendar is stored by reference. If the caller changes it after construction, the query
     * changes too.
     */
    private final Calendar value;
    private final Predicate predicate;

    /**
     * Used by index in toString: 1 is the prefix before the date and 0 separates the date from the
     * predicate.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    public ModificationDateQuery(Calendar value, Predicate predicate) {
        // Each argument is checked before it is assigned, so a null date fails before the
        // predicate is examined.
        Assert.notNull(value);
        this.value = value;
        Assert.notNull(predicate);
        this.predicate = predicate;
    }

    @Override
    public Object accept(ModificationDateQuery$Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public Calendar getValue() {
        return value;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    @Override
    public String toString() {
        // The output comes from the Calendar's and the Predicate's own toString methods, then '}'.
        return strings[1] + value + strings[0] +
                predicate +
                '}';
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 0x3a.
        if (chars.length == 1) {
            chars[0] ^= 0x3a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        // Each char is XORed with a key chosen by index mod 5. For example, index 0 gives key 124.
        // The result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
