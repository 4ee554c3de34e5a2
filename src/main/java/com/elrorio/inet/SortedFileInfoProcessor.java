/*
 * File-entry filter step that sorts entries with a comparator. The comparator defaults to
 * FileInfoComparator. The constructors chain down to the two-argument form, and the next filter is
 * handed to the superclass; the comparator-only forms pass null for it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.util.Arrays;
import java.util.Comparator;

public class SortedFileInfoProcessor extends FileInfoFilter {
    /**
     * Required to be non-null by the constructor; used for every sort.
     */
    private final Comparator comparator;

    public SortedFileInfoProcessor(Comparator comparator,
                                   FileInfoFilter filter) {
        super(filter);
        Assert.notNull(comparator);
        this.comparator = comparator;
    }

    public SortedFileInfoProcessor(FileInfoFilter filter) {
        this(new FileInfoComparator(), filter);
    }

    public SortedFileInfoProcessor(Comparator comparator) {
        this(comparator, null);
    }

    public SortedFileInfoProcessor() {
        this(new FileInfoComparator());
    }

    @Override
    protected FileInfo[] applyFilter(FileInfo[] entries) {
        // Sorts the given array in place and returns that same array, so the caller's array is
        // reordered too.
        Arrays.sort(entries, comparator);
        return entries;
    }
}
