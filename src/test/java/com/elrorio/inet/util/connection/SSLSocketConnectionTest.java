package com.elrorio.inet.util.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import javax.net.ssl.SSLContext;

import org.junit.Test;

public class SSLSocketConnectionTest {

    private final String loopback = InetAddress.getLoopbackAddress().getHostAddress();

    @Test
    public void clearingTheChannelKeepsThePlainConnection() throws Exception {
        PassiveSocketConnector server = new PassiveSocketConnector(loopback, 0, null, null);
        SocketConnection client = (SocketConnection) new ActiveSocketConnector(loopback, server.getPort(), null, null)
                .openConnection();
        Connection peer = server.openConnection();

        SSLSocketConnection ssl = new SSLSocketConnection(client, SSLContext.getDefault().getSocketFactory());
        ssl.setOwner(true);
        ssl.setShutdownSSL(false);
        SocketConnection plain = ssl.toSocketConnection();
        ssl.close();

        assertFalse(plain.isClosed());
        plain.getOutputStream().write(7);
        assertEquals(7, peer.getInputStream().read());
        plain.close();
        peer.close();
        server.close();
    }

    @Test
    public void ownerClosesThePlainSocket() throws Exception {
        PassiveSocketConnector server = new PassiveSocketConnector(loopback, 0, null, null);
        SocketConnection client = (SocketConnection) new ActiveSocketConnector(loopback, server.getPort(), null, null)
                .openConnection();
        Connection peer = server.openConnection();

        SSLSocketConnection ssl = new SSLSocketConnection(client, SSLContext.getDefault().getSocketFactory());
        ssl.setOwner(true);
        ssl.setShutdownSSL(false);
        ssl.close();

        assertTrue(client.isClosed());
        assertEquals(-1, peer.getInputStream().read());
        peer.close();
        server.close();
    }
}
