/*
 * Filter stage that keeps only the entries whose name matches a Wildcard, preserving their
 * original order. The optional next filter is handed to the superclass.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.Wildcard;

import java.util.ArrayList;
import java.util.List;

public class WildcardFileFilter extends FileInfoFilter {
    private final Wildcard wildcard;

    public WildcardFileFilter(Wildcard wildcard, FileInfoFilter fileInfoFilter) {
        super(fileInfoFilter);
        // A null wildcard fails the assertion at construction time.
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
    }

    public WildcardFileFilter(Wildcard wildcard) {
        this(wildcard, null);
    }

    /**
     * Returns a new array and leaves the input unchanged. An empty input gives an empty array, and
     * a null entry throws NullPointerException.
     */
    @Override
    protected FileInfo[] applyFilter(FileInfo[] fileInfos) {
        List filteredList = new ArrayList();
        for (int i = 0; i < fileInfos.length; ++i) {
            FileInfo file = fileInfos[i];
            if (this.wildcard.matches(file.getName())) {
                filteredList.add(file);
            }
        }
        return (FileInfo[]) (FileInfo[]) filteredList.toArray(new FileInfo[filteredList.size()]);
    }
}
