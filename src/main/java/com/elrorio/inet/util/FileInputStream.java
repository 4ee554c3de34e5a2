package com.elrorio.inet.util;

import java.io.File;
import java.io.IOException;

/**
 * Reads a file from a position on.
 */
public class FileInputStream extends java.io.FileInputStream {

    public FileInputStream(File file, long position) throws IOException {
        super(file);
        getChannel().position(position);
    }
}
