/*
 * Looks up file entries by path or by parent and child name.
 */
package com.elrorio.inet.listing;

public interface FileSystem {

    void dispose();

    boolean isCaseSensitive();

    FileEntry2 getFile(String s);

    FileEntry2 getChild(FileEntry2 parent, String child);
}
