package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * A channel close is SSH message 97 followed by the recipient channel; an open confirmation (91)
 * reads back as written, with its trailing data.
 */
public class ChannelCloseMessageTest {

    @Test
    public void writesTypeAndRecipientChannel() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChannelCloseMessage(258L).writeTo(out);
        byte[] bytes = out.toByteArray();
        assertEquals(5, bytes.length);
        assertEquals(97, bytes[0]);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes, 1, 4);
        assertEquals(258L, ChannelCloseMessage.readFrom(in).getRecipientChannel());
    }

    @Test
    public void openConfirmationKeepsItsData() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ChannelOpenConfirmation(1L, 2L, 3L, 4L, new byte[]{5, 6}).writeTo(out);
        byte[] bytes = out.toByteArray();
        ChannelOpenConfirmation read = ChannelOpenConfirmation.readFrom(new ByteArrayInputStream(bytes, 1, bytes.length - 1));
        assertEquals(4L, read.getMaxPacketSize());
        assertArrayEquals(new byte[]{5, 6}, read.getData());
    }
}
