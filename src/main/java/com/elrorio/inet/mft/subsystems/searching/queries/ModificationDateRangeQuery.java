/*
 * Builds a leaf search query that holds a start Calendar and an end Calendar, both non-null.
 * accept passes this node to ModificationDateRangeQuery$Visitor.handle, and the visitor reads the
 * bounds through the getters.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

import java.util.Calendar;

public class ModificationDateRangeQuery implements VisitableNode<ModificationDateRangeQuery$Visitor> {

    /**
     * Both bounds are stored by reference. If the caller changes them later, the range this query
     * reports changes too.
     */
    private final Calendar startDate;
    private final Calendar endDate;

    /**
     * Used by index in toString: 1 is the prefix before startDate and 0 separates startDate from
     * endDate.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars(""))};

    public ModificationDateRangeQuery(Calendar startDate, Calendar endDate) {
        // Only nullness is checked. The constructor does not compare the two dates, so any order
        // reaches the visitor as given.
        Assert.notNull(startDate);
        this.startDate = startDate;
        Assert.notNull(endDate);
        this.endDate = endDate;
    }

    @Override
    public Object accept(ModificationDateRangeQuery$Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public Calendar getStartDate() {
        return startDate;
    }

    public Calendar getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        // Each Calendar prints with its own toString, followed by '}'.
        return strings[1] + startDate + strings[0] +
                endDate +
                '}';
    }

    // Decodes the obfuscated string constants of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 0x61.
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        // Each char is XORed with a key chosen by index mod 5. For example, index 3 gives key 105.
        // The result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
