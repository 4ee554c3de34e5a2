/*
 * Checked exception thrown by FileSystemFactory.create when a file system cannot be built. The
 * four constructors mirror Exception's: message, cause, both or neither.
 */
package com.elrorio.inet.mft.subsystems;

public class FileSystemFactory$CreationException extends Exception {

    public FileSystemFactory$CreationException() {
    }

    public FileSystemFactory$CreationException(String message) {
        super(message);
    }

    public FileSystemFactory$CreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileSystemFactory$CreationException(Throwable cause) {
        super(cause);
    }
}
