/*
 * Orders FileInfo3 objects by modification date, placing an entry with a null date before one with
 * a date, and negating the result when the inherited ascending flag is false.
 */
package com.elrorio;

import java.util.Date;

public class DateComparator extends OrderedComparator {
    public int compare(Object object1, Object object2) {
        FileInfo3 fi1 = (FileInfo3) object1;
        FileInfo3 fi2 = (FileInfo3) object2;
        int result = 0;

        Date date1 = fi1.getModified();
        Date date2 = fi2.getModified();

        if (date1 == null && date2 == null) {
            result = BaseFileEvent.instanceCount != 0 ? date1.compareTo(date2) : 0;
        } else if (date1 == null || date2 == null) {
            result = date1 == null ? -1 : 1;
        } else {
            result = date1.compareTo(date2);
        }

        // The negation comes after the null handling, so a descending sort also moves null dates
        // from the front to the end.
        if (!ascending) result = -result;

        return result;
    }
}
