package com.elrorio.inet;

import com.elrorio.inet.listing.FileType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the type byte of SFTP (version 4) file attributes:
 * 1 regular file, 2 directory, 3 symbolic link, 4 special file, 5 unknown.
 */
public final class ProtocolTypeMap {

    private static final int REGULAR = 1;
    private static final int DIRECTORY = 2;
    private static final int SYMLINK = 3;
    private static final int SPECIAL = 4;
    private static final int UNKNOWN = 5;

    private ProtocolTypeMap() {
    }

    /** Reads a type byte; special files become {@link FileType#UNKNOWN}. */
    public static FileType readType(InputStream in, String encoding) throws IOException {
        switch (IntIO.readUnsignedByte(in)) {
            case REGULAR:
                return FileType.REGULAR_FILE;
            case DIRECTORY:
                return FileType.DIRECTORY;
            case SYMLINK:
                return FileType.SYMLINK;
            default:
                return FileType.UNKNOWN;
        }
    }

    /** Writes the type byte of <code>type</code>. */
    public static void writeType(FileType type, OutputStream out) throws IOException {
        int code;
        if (type == FileType.REGULAR_FILE) {
            code = REGULAR;
        } else if (type == FileType.DIRECTORY) {
            code = DIRECTORY;
        } else if (type == FileType.SYMLINK) {
            code = SYMLINK;
        } else if (type == null || type == FileType.UNKNOWN) {
            code = UNKNOWN;
        } else {
            code = SPECIAL;
        }
        IntIO.writeUnsignedByte(code, out);
    }
}
