/*
 * Singleton FileSystem that builds LocalFileNode entries from a path or from a parent and child
 * name. dispose has nothing to release, and isCaseSensitive always reports false.
 */
package com.elrorio.inet.listing;

public final class LocalFileSystem implements FileSystem {

    private static final LocalFileSystem instance = new LocalFileSystem();

    public static LocalFileSystem getInstance() {
        return instance;
    }

    private LocalFileSystem() {
    }


    public void dispose() {
    }

    public boolean isCaseSensitive() {
        return false;
    }

    public FileEntry2 getFile(String s) {
        return new LocalFileNode(s);
    }

    public FileEntry2 getChild(FileEntry2 fileEntry, String s) {
        return new LocalFileNode(fileEntry, s);
    }
}
