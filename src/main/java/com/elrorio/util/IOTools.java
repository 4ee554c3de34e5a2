package com.elrorio.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Properties;

/**
 * Stream helpers: closing quietly, reading exact counts and terminated sequences, whole files.
 */
public final class IOTools {

    private static final int BUFFER_SIZE = 8192;

    private IOTools() {
    }

    /** Closes the resource, if any, ignoring a failure. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** Disposes the object, if any, ignoring a failure. */
    public static void dispose(Disposable disposable) {
        if (disposable != null) {
            try {
                disposable.dispose();
            } catch (RuntimeException ignore) {
            }
        }
    }

    /** @return an IOException caused by the given one (the same if it is one) */
    public static IOException ioException(Throwable cause) {
        if (cause instanceof IOException) {
            return (IOException) cause;
        }
        IOException exception = new IOException(cause.getMessage());
        exception.initCause(cause);
        return exception;
    }

    /** Reads one byte. @throws EOFException at the end of the stream */
    public static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /** Fills the array. @return the array @throws EOFException if the stream ends first */
    public static byte[] read(byte[] buffer, InputStream in) throws IOException {
        read(buffer, 0, buffer.length, in);
        return buffer;
    }

    /** Reads exactly count bytes into the array. @throws EOFException if the stream ends first */
    public static void read(byte[] buffer, int offset, int count, InputStream in) throws IOException {
        Assert.isValidArray(buffer, offset, count);
        while (count > 0) {
            int read = in.read(buffer, offset, count);
            if (read < 0) {
                throw new EOFException();
            }
            offset += read;
            count -= read;
        }
    }

    /** Appends exactly count bytes to the buffer. @throws EOFException if the stream ends first */
    public static void read(Buffer buffer, int count, InputStream in) throws IOException {
        byte[] bytes = new byte[count];
        read(bytes, in);
        buffer.append(bytes);
    }

    public static int readSequence(InputStream in, Buffer buffer, byte[] sequence, boolean keepSequence)
        throws IOException {
        return readSequence(in, buffer, sequence, keepSequence, Integer.MAX_VALUE);
    }

    /**
     * Appends the bytes read to the buffer until the sequence has been read or the limit of bytes reached.
     *
     * @param keepSequence whether the sequence stays at the end of the buffer
     * @return the count of bytes read, or -1 if the stream ended first
     */
    public static int readSequence(InputStream in, Buffer buffer, byte[] sequence, boolean keepSequence, int limit)
        throws IOException {
        int count = 0;
        while (count < limit) {
            int b = in.read();
            if (b < 0) {
                return -1;
            }
            buffer.append((byte) b);
            count++;
            if (buffer.endsWith(sequence)) {
                if (!keepSequence) {
                    buffer.setLength(buffer.getLength() - sequence.length);
                }
                break;
            }
        }
        return count;
    }

    /**
     * Appends the characters read to the buffer until the sequence has been read.
     *
     * @return the count of characters read, or -1 if the reader ended first
     */
    public static int readSequence(Reader in, StringBuffer buffer, String sequence, boolean keepSequence)
        throws IOException {
        int count = 0;
        int start = buffer.length();
        while (true) {
            int c = in.read();
            if (c < 0) {
                return -1;
            }
            buffer.append((char) c);
            count++;
            if (buffer.length() - start >= sequence.length()
                && buffer.substring(buffer.length() - sequence.length()).equals(sequence)) {
                if (!keepSequence) {
                    buffer.setLength(buffer.length() - sequence.length());
                }
                return count;
            }
        }
    }

    /** @return the next line (ISO-8859-1, without its CR LF or LF), or null at the end of the stream */
    public static String readLine(InputStream in) throws IOException {
        Buffer buffer = new Buffer(80);
        if (readSequence(in, buffer, new byte[] {'\n'}, false) < 0 && buffer.getLength() == 0) {
            return null;
        }
        if (buffer.endsWith(new byte[] {'\r'})) {
            buffer.setLength(buffer.getLength() - 1);
        }
        return new String(buffer.getBuffer(), 0, buffer.getLength(), "ISO-8859-1");
    }

    /** Copies the input to its end into the output. @return the count of bytes copied */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0L;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            total += read;
        }
        out.flush();
        return total;
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readFile(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            close(in);
        }
    }

    public static byte[] readFile(File file) throws IOException {
        return readFile(new FileInputStream(file));
    }

    public static String readFile(File file, String encoding) throws IOException {
        return new String(readFile(file), encoding);
    }

    /** Reads the reader to its end and closes it. */
    public static String readFile(BufferedReader reader) throws IOException {
        try {
            StringBuffer text = new StringBuffer();
            char[] buffer = new char[BUFFER_SIZE];
            int read;
            while ((read = reader.read(buffer)) >= 0) {
                text.append(buffer, 0, read);
            }
            return text.toString();
        } finally {
            close(reader);
        }
    }

    /** Writes the data to the stream and closes it. */
    public static void writeFile(byte[] data, OutputStream out) throws IOException {
        try {
            out.write(data);
            out.flush();
        } finally {
            close(out);
        }
    }

    public static void writeFile(byte[] data, File file) throws IOException {
        writeFile(data, new FileOutputStream(file));
    }

    public static void writeFile(String text, File file, String encoding) throws IOException {
        writeFile(text.getBytes(encoding), file);
    }

    public static Properties readPropertiesFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } finally {
            close(in);
        }
    }

    public static void writePropertiesFile(Properties properties, String comment, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            properties.store(out, comment);
        } finally {
            close(out);
        }
    }

}
