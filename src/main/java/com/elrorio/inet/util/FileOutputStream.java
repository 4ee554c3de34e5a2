package com.elrorio.inet.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a file from a position on; what stood after the position is cut off.
 */
public class FileOutputStream extends OutputStream {
    private final RandomAccessFile file;

    public FileOutputStream(File file, long position) throws IOException {
        this.file = new RandomAccessFile(file, "rw");
        this.file.setLength(position);
        this.file.seek(position);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
