package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * An ASCII transfer replaces a line end that begins inside a failed partial match.
 */
public class TokenReplacerTest {

    @Test
    public void markerInsidePartialMatchIsReplaced() throws Exception {
        StringWriter out = new StringWriter();
        new TokenReplacer(null, new StringReader("a\r\r\nb"), out, null, "\r\n", "\n", Integer.MAX_VALUE).process();
        assertEquals("a\r\nb", out.toString());
    }
}
