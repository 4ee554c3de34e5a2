package com.elrorio.inet;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * A channel close is SSH message 97 followed by the recipient channel.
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
}
