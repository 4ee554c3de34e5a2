package com.elrorio.inet.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text lines (one byte a character) that end with a given separator.
 */
public class LineWriter {
    private final OutputStream out;
    private final byte[] separator;

    public LineWriter(OutputStream out, String separator) {
        this.out = out;
        this.separator = LineReader.toBytes(separator);
    }

    public void write(String text) throws IOException {
        out.write(LineReader.toBytes(text));
    }

    public void writeLine(String line) throws IOException {
        write(line);
        out.write(separator);
    }

    public void safeClose() {
        try {
            out.close();
        } catch (IOException e) {
        }
    }
}
