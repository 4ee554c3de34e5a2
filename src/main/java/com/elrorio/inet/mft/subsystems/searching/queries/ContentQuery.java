/*
 * Builds a leaf search query that carries one non-null text value. accept passes this node to
 * ContentQuery$Visitor.handle and returns what the visitor returns. The node holds no other state.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

public class ContentQuery implements VisitableNode<ContentQuery$Visitor> {

    private final String value;

    /**
     * This is the prefix of toString, before the value and the closing quote and brace.
     */
    private static final String LABEL = decode(toChars(""));

    public ContentQuery(String value) {
        // A null value fails here, so getValue never returns null.
        Assert.notNull(value);
        this.value = value;
    }

    @Override
    public Object accept(ContentQuery$Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // For example, the value abc prints as LABEL, then abc, then ' and }.
        return LABEL + value + '\'' + '}';
    }

    // Decodes the obfuscated string constant of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 0x3f.
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        // Each char is XORed with a key chosen by index mod 5. For example, index 1 gives key 65.
        // The result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
