package com.elrorio.inet.util.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;

public class SocketConnectorTest {

    @Test
    public void activeConnectorReachesThePassiveOne() throws Exception {
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        PassiveSocketConnector passive = new PassiveSocketConnector(loopback, 0, null, null);
        ActiveSocketConnector active = new ActiveSocketConnector(loopback, passive.getPort(), null, null);

        Connection client = active.openConnection();
        Connection server = passive.openConnection();
        client.getOutputStream().write(42);
        assertEquals(42, server.getInputStream().read());
        assertEquals(client.getLocalPort(), server.getRemotePort());
        assertEquals(loopback, server.getRemoteAddress());

        client.close();
        assertTrue(client.isClosed());
        assertEquals(-1, server.getInputStream().read());
        server.close();
        passive.close();
    }
}
