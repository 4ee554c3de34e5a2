/*
 * Orders FileEntry3 objects deepest first by counting the slash-separated segments of the full
 * path, with a directory counted one level deeper; entries with equal paths put the longer full
 * path first.
 */
package com.elrorio;

import java.util.Comparator;

class DepthComparator implements Comparator {
    public int compare(Object object1, Object object2) {
        FileEntry3 entry1 = (FileEntry3) object1;
        FileEntry3 entry2 = (FileEntry3) object2;

        // For example, a full path of "a/b/c" splits into 3 segments, and a directory with that
        // full path counts as 4.
        int level1 = entry1.getFullPath().split("/").length;
        if (entry1.isDirectory()) level1++;
        int level2 = entry2.getFullPath().split("/").length;
        if (entry2.isDirectory()) level2++;

        if (entry1.getPath().equals(entry2.getPath())) {
            return (entry2.getFullPath().length() - entry1.getFullPath().length());
        }

        return (level2 - level1);
    }
}
