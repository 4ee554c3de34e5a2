package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text lines (one byte a character) that end with a given separator.
 */
public class LineReader {
    private final InputStream in;
    private final byte[] separator;
    private boolean delimiter;

    /** Reads lines that end with CR LF, as HTTP's. */
    public LineReader(InputStream in) {
        this(in, "\r\n");
    }

    public LineReader(InputStream in, String separator) {
        this.in = in;
        this.separator = toBytes(separator);
    }

    /** Returns the next line without its separator, or null at the end of the stream. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int matched = 0;
        int c;
        delimiter = false;
        while ((c = in.read()) >= 0) {
            line.write(c);
            if (separator.length == 0) {
                continue;
            }
            if (c == (separator[matched] & 0xff)) {
                matched++;
            } else {
                matched = c == (separator[0] & 0xff) ? 1 : 0;
            }
            if (matched == separator.length) {
                delimiter = true;
                return new String(line.toByteArray(), 0, line.size() - separator.length, "ISO-8859-1");
            }
        }
        return line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    /** Whether the last line read ended with the separator. */
    public boolean hasDelimiter() {
        return delimiter;
    }

    public void safeClose() {
        try {
            in.close();
        } catch (IOException e) {
        }
    }

    static byte[] toBytes(String text) {
        try {
            return text.getBytes("ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
