package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;

/**
 * SSH "zlib" compression: each packet is compressed with a partial flush and the dictionary
 * carries over to the next packet, on the server (BufferFactory) and the client (DeflateTransform).
 */
public class ZlibCompressionTest {

    private static byte[] packet(Random random, int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) ('a' + random.nextInt(5));
        }
        return data;
    }

    private static byte[] write(ByteArrayWriter writer, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeBytes(data, 0, data.length, out);
        return out.toByteArray();
    }

    @Test
    public void serverPacketsRoundTripWithSharedDictionary() throws IOException {
        BufferFactory factory = new BufferFactory();
        ByteArrayWriter compressor = factory.createCompressor();
        ByteArrayWriter decompressor = factory.createDecompressor();
        Random random = new Random(7);
        for (int i = 0; i < 20; i++) {
            byte[] data = packet(random, i == 3 ? 0 : random.nextInt(70000));
            assertArrayEquals("packet " + i, data, write(decompressor, write(compressor, data)));
        }
    }

    @Test
    public void clientAndServerUnderstandEachOther() throws IOException {
        BufferFactory factory = new BufferFactory();
        ByteArrayWriter serverIn = factory.createDecompressor();
        ByteArrayWriter serverOut = factory.createCompressor();
        DeflateTransform clientOut = new DeflateTransform(true);
        DeflateTransform clientIn = new DeflateTransform(false);
        Random random = new Random(11);
        for (int i = 0; i < 5; i++) {
            byte[] request = packet(random, 1 + random.nextInt(3000));
            assertArrayEquals(request, write(serverIn, clientOut.transform(request)));
            byte[] reply = packet(random, 1 + random.nextInt(3000));
            assertArrayEquals(reply, clientIn.transform(write(serverOut, reply)));
        }
    }

    /** After damaged data, inflating resumes behind the next full-flush point (00 00 FF FF). */
    @Test
    public void syncFindsTheNextFlushPoint() {
        CompressionStream stream = new CompressionStream();
        stream.inflateInit();
        stream.inBuffer = new byte[] {0x12, 0x34, 0, 0, (byte) 0xff, (byte) 0xff, 0x56};
        stream.inAvail = stream.inBuffer.length;
        assertEquals(0, stream.inflateSync());
        assertEquals(6, stream.inOffset);
        assertEquals(1, stream.inAvail);
    }

    @Test
    public void corruptDataIsRejected() {
        ByteArrayWriter decompressor = new BufferFactory().createDecompressor();
        try {
            write(decompressor, new byte[] {0x78, (byte) 0x9c, (byte) 0xff, (byte) 0xff, 0x12, 0x34});
            fail("accepted");
        } catch (IOException expected) {
        }
    }
}
