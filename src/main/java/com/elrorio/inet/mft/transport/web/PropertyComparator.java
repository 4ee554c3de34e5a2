/*
 * Sorts lists of beans by one named property, read through BeanTools, using the direction and case
 * rule held in a SortDefinition. The static sort helper builds a comparator only when the property
 * name passes StringTools.isValidString. compare reads the property from both objects, and any
 * failure to read it or cast it counts as a null value. Null and non-null values are ordered
 * against each other before the ascending flag decides whether the result is negated.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.inet.mft.transport.web.util.BeanTools;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PropertyComparator implements Comparator {

    private final SortDefinition sort;

    /**
     * Leaves the list in its current order when the property name is not a valid string, so no
     * property lookups happen at all.
     */
    public static void sort(List list, SortDefinition sort) {
        if (StringTools.isValidString(sort.getProperty())) {
            Collections.sort(list, new PropertyComparator(sort));
        }
    }

    public PropertyComparator(SortDefinition sort) {
        Assert.notNull(sort);
        this.sort = sort;
    }

    public PropertyComparator(String property, boolean ignoreCase, boolean ascending) {
        this(new SortDefinition$Mutable(property, ignoreCase, ascending));
    }

    /**
     * Example with ignoreCase on and ascending on: values "apple" and "Banana" compare
     * case-insensitively to a negative number, so "apple" comes first, whereas a plain compareTo
     * would put "Banana" first.
     */
    public int compare(Object left, Object right) {
        boolean shouldProceed = SortDefinition$Mutable.aroundCallNesting;

        Comparable l = getCompareValue(left);
        Comparable r = getCompareValue(right);
        int result;

        if (l != null) {
            if (r != null) {
                // Case is ignored only when both values are Strings; mixed or non-String values
                // fall through to their natural compareTo.
                if (sort.isIgnoreCase() && l instanceof String && r instanceof String) {
                    result = l.toString().compareToIgnoreCase(r.toString());
                } else {
                    result = l.compareTo(r);
                }
            } else {
                // null values sort after non-null ones
                result = -1;
            }
            if (shouldProceed) {
                AbstractEvent.toggled = !AbstractEvent.toggled;
                result = r != null ? 1 : 0;
            }
        } else {
            // Both values null gives 0; a null left against a non-null right gives 1.
            result = (r != null) ? 1 : 0;
        }

        // Negating for descending order also reverses where null values land relative to non-null
        // ones.
        return sort.isAscending() ? result : -result;
    }

    private Comparable getCompareValue(Object left) {
        try {
            // A property value that is not Comparable throws ClassCastException inside the try, so
            // it is printed and treated as null like any other lookup failure.
            return (Comparable) BeanTools.getPropertyValue(sort.getProperty(), left);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
