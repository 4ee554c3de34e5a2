/*
 * Builds a composite search query that holds child VisitableNode queries. accept hands the whole
 * composite to ComponentQuery$Visitor.handle, which decides how to treat the children. add appends
 * one non-null child and returns this for chaining. The default LinkedList keeps children in
 * insertion order. getQueries returns the stored collection itself, so changing that collection
 * changes the query.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.inet.mft.VisitableNode;
import com.elrorio.util.Assert;
import com.elrorio.util.Visitable;

import java.util.Collection;
import java.util.LinkedList;

public class ComponentQuery implements VisitableNode<ComponentQuery$Visitor> {

    /**
     * The children are kept by reference. The caller's collection and this query share any later
     * changes.
     */
    private final Collection<VisitableNode> queries;

    /**
     * This is the prefix of toString, which is closed by '}'.
     */
    private static final String LABEL = decode(toChars(""));

    public ComponentQuery(Collection<VisitableNode> queries) {
        Assert.notNull(queries);
        this.queries = queries;
    }

    public ComponentQuery() {
        this(new LinkedList<VisitableNode>());
    }

    @Override
    public Object accept(ComponentQuery$Visitor visitor) throws Visitable.VisitorException {
        // Double dispatch: the visitor receives this node, and whatever handle returns becomes the
        // result of accept.
        return visitor.handle(this);
    }

    public Collection<VisitableNode> getQueries() {
        return queries;
    }

    public ComponentQuery add(VisitableNode query) {
        // A null child is rejected here, not at visit time, so visitors can assume non-null
        // children.
        Assert.notNull(query);
        queries.add(query);
        return this;
    }

    @Override
    public String toString() {
        // The children's own toString output appears through the collection's toString.
        return LABEL + queries + '}';
    }

    // Decodes the obfuscated string constant of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets the extra XOR with 0x1d.
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        // Each char is XORed with a key chosen by index mod 5. For example, index 2 gives key 67.
        // The result is interned.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
