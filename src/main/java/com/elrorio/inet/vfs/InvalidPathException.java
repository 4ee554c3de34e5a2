package com.elrorio.inet.vfs;

/**
 * A path that names no valid file or directory of a file system.
 */
public class InvalidPathException extends Exception {
    private final String path;

    public InvalidPathException(String path) {
        super(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
