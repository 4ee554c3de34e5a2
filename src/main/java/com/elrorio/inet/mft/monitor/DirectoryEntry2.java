package com.elrorio.inet.mft.monitor;

import java.io.File;

/**
 * A file seen by a directory scan: its path, size and modification time at that moment.
 * Two entries are equal when all three are.
 */
final class DirectoryEntry2 {
    private final String path;
    private final long length;
    private final long lastModified;

    DirectoryEntry2(File file) {
        path = file.getAbsolutePath();
        length = file.length();
        lastModified = file.lastModified();
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the name that tells entries apart: the path, so that files of the same
     *         name in other sub-folders stay apart
     */
    public String getName() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DirectoryEntry2)) return false;
        DirectoryEntry2 that = (DirectoryEntry2) o;
        return path.equals(that.path) && length == that.length && lastModified == that.lastModified;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
