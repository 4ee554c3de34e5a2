package com.elrorio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

/**
 * Reading a protocol's lines: up to a terminating sequence, kept or dropped, within a limit,
 * and -1 when the stream ends first; exact reads fail at the end of the stream.
 */
public class IOToolsTest {

    private static final byte[] CRLF = {'\r', '\n'};

    private static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }

    private static String text(Buffer buffer) {
        return new String(buffer.toByteArray());
    }

    @Test
    public void readsUpToTheSequence() throws IOException {
        InputStream in = in("220 ready\r\nQUIT\r\n");
        Buffer buffer = new Buffer(4);
        assertEquals(11, IOTools.readSequence(in, buffer, CRLF, false));
        assertEquals("220 ready", text(buffer));
        buffer.reset();
        IOTools.readSequence(in, buffer, CRLF, true);
        assertEquals("QUIT\r\n", text(buffer));
    }

    @Test
    public void stopsAtTheLimitAndAtTheEnd() throws IOException {
        InputStream in = in("abcdef");
        Buffer buffer = new Buffer();
        assertEquals(3, IOTools.readSequence(in, buffer, CRLF, false, 3));
        assertEquals("abc", text(buffer));
        assertEquals(-1, IOTools.readSequence(in, buffer, CRLF, false));
    }

    @Test
    public void readsLinesWithoutTheirEnds() throws IOException {
        InputStream in = in("one\r\ntwo\nthree");
        assertEquals("one", IOTools.readLine(in));
        assertEquals("two", IOTools.readLine(in));
        assertEquals("three", IOTools.readLine(in));
        assertNull(IOTools.readLine(in));
    }

    @Test(expected = EOFException.class)
    public void exactReadFailsAtTheEnd() throws IOException {
        IOTools.read(new byte[5], in("abc"));
    }

    @Test
    public void bufferDeletesAndSetsInPlace() {
        Buffer buffer = new Buffer(2);
        buffer.append("-abc".getBytes());
        buffer.delete(0, 1);
        buffer.set((byte) 'X', 3);
        assertEquals("abcX", text(buffer));
        assertEquals(true, buffer.startsWith("ab".getBytes()) && buffer.endsWith("cX".getBytes()));
    }
}
