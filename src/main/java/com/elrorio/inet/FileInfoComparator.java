package com.elrorio.inet;

import com.elrorio.util.FileInfo;

import java.util.Comparator;

/**
 * Orders the entries of a file listing by name.
 */
public class FileInfoComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((FileInfo) o1).getName().compareTo(((FileInfo) o2).getName());
    }
}
