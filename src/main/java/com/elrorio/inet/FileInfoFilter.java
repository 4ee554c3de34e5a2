package com.elrorio.inet;

import com.elrorio.util.FileInfo;

/**
 *
 * File info filtering abstraction. This class and its subclasses provide a means
 * for filtering a resource array based on client requirements.
 *
 */
public class FileInfoFilter {
    private FileInfoFilter next;

    public FileInfoFilter(FileInfoFilter next) {
        setNext(next);
    }

    public FileInfoFilter() {}

    public FileInfoFilter getNext() {
        return next;
    }

    public void setNext(FileInfoFilter filter) {
        this.next = filter;
    }

    public FileInfo[] filter(FileInfo[] fileInfo) {
        fileInfo = applyFilter(fileInfo);

        if (next != null) fileInfo = next.filter(fileInfo);

        return fileInfo;
    }

    protected FileInfo[] applyFilter(FileInfo[] fileInfo) {
        return fileInfo;
    }
}
