package com.elrorio.inet.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransferEncodingTest {

    @Test
    public void base64DecodingPassesOverLineBreaks() throws Exception {
        byte[] data = "a key file body that spans lines".getBytes("ASCII");
        String text = new String(new Base64().encode(data));
        String folded = text.substring(0, 10) + "\r\n" + text.substring(10, 20) + "\n " + text.substring(20);
        assertArrayEquals(data, new Base64().decode(folded.toCharArray()));
    }

    @Test
    public void quotedPrintableEscapesAndBreaksSoftly() throws Exception {
        StringBuilder line = new StringBuilder("caf\u00e9 = ");
        for (int i = 0; i < 100; i++) {
            line.append('x');
        }
        byte[] data = line.toString().getBytes("ISO-8859-1");
        String encoded = new String(new QuotedPrintable().encode(data));
        assertTrue(encoded.startsWith("caf=E9 =3D "));
        for (String part : encoded.split("\r\n")) {
            assertTrue(part.length() <= 76);
        }
        assertArrayEquals(data, new QuotedPrintable().decode(encoded.toCharArray()));
    }

    @Test
    public void uuencodingRoundTrips() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        assertArrayEquals(data, new Uuencode().decode(new Uuencode().encode(data)));
    }

    @Test
    public void codecsAreFoundByEncodingName() {
        assertTrue(CodecFactory.getCodec("BASE64") instanceof Base64);
        assertTrue(CodecFactory.getCodec("Q") instanceof QuotedPrintable);
        assertTrue(CodecFactory.getCodec("x-uuencode") instanceof Uuencode);
        assertNull(CodecFactory.getCodec("7bit"));
    }

    @Test
    public void cramMd5AnswerIsTheHmacOfTheChallenge() {
        // RFC 2104, test case 2
        assertEquals("750c783e6ab0b503eaa86e310a5db738", new MD5("what do ya want for nothing?", "Jefe").getHash());
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new MD5("").getHash());
    }
}
