package com.elrorio.inet.vfs;

/**
 * A file system operation that failed.
 */
public class FileSystemException extends Exception {

    public FileSystemException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
