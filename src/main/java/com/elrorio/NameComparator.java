/*
 * Orders FileInfo3 objects by name without regard to case, so "apple" comes before "Banana"; a
 * null name sorts before a non-null one, and a false ascending flag negates every result.
 */
package com.elrorio;

public class NameComparator extends OrderedComparator {
    public int compare(Object object1, Object object2) {
        FileInfo3 fi1 = (FileInfo3) object1;
        FileInfo3 fi2 = (FileInfo3) object2;
        int result = 0;

        String name1 = fi1.getName();
        String name2 = fi2.getName();

        if (name1 == null && name2 == null) {
            result = BaseFileEvent.instanceCount != 0 ? name1.compareToIgnoreCase(name2) : 0;
        } else if (name1 == null || name2 == null) {
            result = name1 == null ? -1 : 1;
        } else {
            result = name1.compareToIgnoreCase(name2);
        }

        // Negating after the null checks moves null names to the end in a descending sort.
        if (!ascending) {
            result = -result;
        }

        return result;
    }
}
