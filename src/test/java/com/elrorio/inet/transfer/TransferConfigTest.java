package com.elrorio.inet.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ChannelManager;
import com.elrorio.inet.ChannelRequest;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.Connector2;
import com.elrorio.inet.Connector3;
import com.elrorio.inet.KexInitPacket;
import com.elrorio.inet.KeyDeriver;
import com.elrorio.inet.LoggerConfig;
import com.elrorio.inet.LoggerConfig2;
import com.elrorio.inet.NegotiatedAlgorithms;
import com.elrorio.inet.ProtocolHeader;
import com.elrorio.inet.SshSession;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TransferConfigTest {

    /** The SFTP client's transfer (ConnectionManager.connect) starts its subsystem on the channel it opened. */
    @Test
    public void startsTheSubsystemOnTheOpenedChannel() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        ServerSocket listener = new ServerSocket(0, 1, loopback);
        Socket socket = new Socket(loopback, listener.getLocalPort());
        try {
            SshSession ssh = new SshSession(socket, new LoggerConfig2()) {
                protected NegotiatedAlgorithms negotiate(KexInitPacket own, KexInitPacket remote) { return null; }
                protected KeyDeriver createKeyExchange() { return null; }
                protected void sendKeyExchangeReply(KeyDeriver exchange) { }
                protected void processKeyExchangeReply(KeyDeriver exchange) { }
                public ProtocolHeader getLocalVersion() { return null; }
                public ProtocolHeader getRemoteVersion() { return null; }
            };
            ChannelManager manager = new ChannelManager(ssh, new LoggerConfig()) { };
            final List<ChannelRequest> sent = new ArrayList<ChannelRequest>();
            final Connection2 channel = new Connection2(new Connector2("session", 1, 1000, 100, 9, 1000, 100), manager) {
                public synchronized void sendRequest(ChannelRequest request) {
                    sent.add(request);
                }
            };
            final boolean[] opened = new boolean[1];
            Transfer transfer = new Transfer() {
                public long getBufferSize() { return 1000; }
                public int getBlockSize() { return 100; }
                public void connect(Connector3 connector) { opened[0] = true; }
                public Connection2 getStream() { return channel; }
            };

            new TransferConfig(transfer, "sftp", false).connect(null);

            assertTrue(opened[0]);
            assertEquals(1, sent.size());
            ChannelRequest request = sent.get(0);
            assertEquals("subsystem", request.getRequestType());
            assertEquals(9, request.getRecipientChannel());
            assertTrue(request.wantReply());
            assertArrayEquals(new byte[] {0, 0, 0, 4, 's', 'f', 't', 'p'}, request.getData());
        } finally {
            socket.close();
            listener.close();
        }
    }
}
