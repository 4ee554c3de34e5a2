package com.elrorio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Text forms of binary data read back what they wrote; wildcards match names.
 */
public class FormatsTest {

    private static final byte[] DATA = {0, 15, -1, 127, -128};

    @Test
    public void hexReadsBackWhatItWrote() {
        assertEquals("00:0F:FF:7F:80", HexFormat.formatData(DATA, ":"));
        assertArrayEquals(DATA, new HexFormat(":").parse("00:0f:FF:7F:80"));
        assertArrayEquals(DATA, new HexFormat("").parse(new HexFormat("").format(DATA)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void hexRejectsOtherText() {
        new HexFormat("").parse("0g");
    }

    @Test
    public void base64ReadsBackAcrossLineBreaks() {
        String text = Base64Format.formatData(DATA);
        assertArrayEquals(DATA, Base64Format.parseData(text.substring(0, 4) + "\r\n" + text.substring(4)));
    }

    @Test
    public void wildcardMatchesWholeNames() {
        Wildcard wildcard = new Wildcard("report-??.*");
        assertTrue(wildcard.matches("report-01.csv"));
        assertFalse(wildcard.matches("report-1.csv"));
        assertFalse(new Wildcard("a.b").matches("axb"));
        assertTrue(Wildcard.isWildcard("*.txt"));
    }

    @Test
    public void tokenizerSplitsBySequenceOrByAnyByte() {
        ByteBuffer buffer = new ByteBuffer("a;b\r\nc".getBytes());
        ByteBufferTokenizer lines = new ByteBufferTokenizer(buffer, "\r\n".getBytes(), true);
        assertEquals("a;b", lines.nextToken().toString());
        assertEquals("c", lines.nextToken().toString());
        assertFalse(lines.hasMoreElements());
        ByteBufferTokenizer fields = new ByteBufferTokenizer(buffer, ";\n".getBytes());
        assertEquals("a", fields.nextToken().toString());
        assertEquals("b\r", fields.nextToken().toString());
    }
}
