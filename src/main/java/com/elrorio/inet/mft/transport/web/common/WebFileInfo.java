/*
 * Immutable snapshot of a file's name, path, size, modification time and directory flag, built
 * from either a VirtualFile or a FileInfo. Three comparators order directories before files and
 * then compare by name, size or time, all through the shared compareType.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.FileInfo;

import java.util.Comparator;

public class WebFileInfo {

    private final String name;
    private final String path;
    private final long size;
    private final long time;
    private final boolean directory;


    public WebFileInfo(VirtualFile file) {
        this.name = file.getName();
        this.path = file.getPath();
        this.size = file.getLength();
        this.time = file.getModificationTime();
        this.directory = file.isDirectory();
    }

    public WebFileInfo(FileInfo file) {
        this.name = file.getName();
        // A FileInfo yields only a name, so the path is set to the name, and the entry counts as a
        // directory when its type character is 'd'.
        this.path = file.getName();
        this.size = file.getLength();
        this.time = file.getModificationTime();
        this.directory = file.getType() == 'd';
    }


    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getCssClass() {
        // The CSS class is derived from the file name via MimeType2Css.
        return MimeType2Css.getCssClass(getName());
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public boolean isDirectory() {
        return directory;
    }

    /** Directories first, then by name, ignoring case. */
    public static class FilenameComparator implements Comparator<WebFileInfo> {
        public int compare(WebFileInfo left, WebFileInfo right) {
            int result = compareType(left, right);
            return result != 0 ? result : left.getName().compareToIgnoreCase(right.getName());
        }
    }

    /** Directories first, then by size. */
    public static class FileSizeComparator implements Comparator<WebFileInfo> {
        public int compare(WebFileInfo left, WebFileInfo right) {
            int result = compareType(left, right);
            // Long.compareTo is used instead of subtraction, so large size differences can't
            // overflow the int result.
            return result != 0 ? result : Long.valueOf(left.getSize()).compareTo(right.getSize());
        }
    }

    /** Directories first, then by modification time. */
    public static class FileDateComparator implements Comparator<WebFileInfo> {
        public int compare(WebFileInfo left, WebFileInfo right) {
            int result = compareType(left, right);
            return result != 0 ? result : Long.valueOf(left.getTime()).compareTo(right.getTime());
        }
    }

    private static int compareType(WebFileInfo left, WebFileInfo right) {
        // Returns -1 when only the left entry is a directory and 1 when only the right one is, so
        // directories sort first in ascending order; equal flags return 0 and defer to the second
        // key.
        return left.isDirectory() == right.isDirectory() ? 0 : left.isDirectory() ? -1 : 1;
    }
}
