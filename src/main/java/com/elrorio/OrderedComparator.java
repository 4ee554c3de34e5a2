/*
 * Base for comparators whose order can be reversed: subclasses compute an ascending result and
 * negate it when the ascending flag, true by default, is cleared.
 */
package com.elrorio;

import java.util.Comparator;

abstract class OrderedComparator implements Comparator {
    protected boolean ascending = true;

    public void setAscending(boolean value) {
        ascending = value;
    }

    public boolean isAscending() {
        return ascending;
    }

    abstract public int compare(Object obj1, Object obj2);

    public boolean equals(Object obj) {
        return ((OrderedComparator) obj).isAscending() == isAscending();
    }
}
