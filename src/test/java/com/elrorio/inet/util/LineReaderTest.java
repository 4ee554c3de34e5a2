package com.elrorio.inet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class LineReaderTest {

    @Test
    public void textLinesChangeTheirSeparator() throws Exception {
        LineReader reader = new LineReader(new ByteArrayInputStream("one\r\ntwo\rthree".getBytes("ISO-8859-1")), "\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LineWriter writer = new LineWriter(out, "\n");

        assertEquals("one", reader.readLine());
        assertTrue(reader.hasDelimiter());
        writer.writeLine("one");
        assertEquals("two\rthree", reader.readLine());
        assertFalse(reader.hasDelimiter());
        writer.write("two\rthree");
        assertNull(reader.readLine());

        assertEquals("one\ntwo\rthree", out.toString("ISO-8859-1"));
    }
}
