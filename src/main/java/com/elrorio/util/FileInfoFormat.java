package com.elrorio.util;

/**
 * Formats a {@link FileInfo} as a line of a directory listing, and parses one.
 */
public interface FileInfoFormat {

    String format(FileInfo fileInfo);

    FileInfo parse(String text);

}
