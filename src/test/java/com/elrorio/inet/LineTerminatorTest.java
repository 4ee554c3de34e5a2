package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import com.elrorio.util.Buffer;
import org.junit.Test;

/**
 * A line handler (banner, protocol version) drops the CR LF or LF that ends a line it read.
 */
public class LineTerminatorTest {

    private static String strip(String line) {
        Buffer buffer = new Buffer(4);
        buffer.append(line.getBytes());
        new BannerHandler(0).stripTerminator(buffer);
        return new String(buffer.toByteArray());
    }

    @Test
    public void dropsTheLineEnd() {
        assertEquals("SSH-2.0-server", strip("SSH-2.0-server\r\n"));
        assertEquals("220 ready", strip("220 ready\n"));
        assertEquals("no end", strip("no end"));
    }
}
