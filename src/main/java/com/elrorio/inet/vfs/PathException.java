package com.elrorio.inet.vfs;

/**
 * A path with an invalid segment.
 */
public class PathException extends Exception {
    private final String path;

    public PathException(String path) {
        super(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
