package com.elrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;

public class DigestEngineTest {

    private static String hex(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            s.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1));
        }
        return s.toString();
    }

    @Test
    public void md5AndSha1OfKnownText() throws Exception {
        byte[] abc = "abc".getBytes("US-ASCII");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new DigestEngine().transform(abc)));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new SHA1Digester().transform(abc)));
    }

    @Test
    public void digestsSpanningBlocksAndRepeatedUse() throws Exception {
        byte[] data = new byte[1000];
        new Random(7).nextBytes(data);
        DigestEngine md5 = new DigestEngine();
        SHA1Digester sha1 = new SHA1Digester();
        for (int length = 55; length <= 1000; length += 315) {
            md5.writeRange(data, 0, 10);
            md5.writeRange(data, 10, length - 10);
            sha1.writeBytes(java.util.Arrays.copyOf(data, length));
            assertArrayEquals(MessageDigest.getInstance("MD5").digest(java.util.Arrays.copyOf(data, length)), md5.toByteArray());
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(java.util.Arrays.copyOf(data, length)), sha1.toByteArray());
        }
    }
}
