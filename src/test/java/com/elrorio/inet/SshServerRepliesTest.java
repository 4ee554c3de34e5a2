package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.inet.util.connection.SocketConnection;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NullCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Replies the SSH server raises must go out: the user authentication banner (53) and public key OK (60) of a
 * LoginHandler2 as SftpServiceSetup makes it, and UNIMPLEMENTED (3) with the sequence number of a packet of
 * unknown type; the DISCONNECT (1) with its reason code of a session that fails.
 */
public class SshServerRepliesTest {

    private ServerSocket listener;
    private Socket client, server;
    private ConnectionContext session;

    @Before
    public void connect() throws Exception {
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        server = listener.accept();
        session = new ConnectionContext(null, new SocketConnection(server), false);
    }

    @After
    public void close() throws Exception {
        client.close();
        server.close();
        listener.close();
    }

    private static byte[] strings(byte[] a, byte[] b) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LengthPrefixedIO.writeBytes(a, out);
        LengthPrefixedIO.writeBytes(b, out);
        return out.toByteArray();
    }

    @Test
    public void bannerAndPublicKeyOkAreSent() throws Exception {
        new LoginHandler2("Welcome").accepts(session);
        PacketChannel channel = new PacketChannel();
        byte[] banner = "Welcome".getBytes("US-ASCII"), algorithm = "ssh-dss".getBytes("US-ASCII"), key = {1, 2, 3};
        channel.send(new EncodedPairEvent(session, banner, new byte[0]));
        channel.send(new PacketFrame(session, algorithm, key).toPacket());

        SecureMessageReader reader = new SecureMessageReader(client.getInputStream(), new PlainTransform(),
                new NullCipher(), new NullMac());
        RawDataPacket first = (RawDataPacket) reader.readMessage();
        assertEquals(53, first.getTag());
        assertArrayEquals(strings(banner, new byte[0]), first.getData());
        RawDataPacket second = (RawDataPacket) reader.readMessage();
        assertEquals(60, second.getTag());
        assertArrayEquals(strings(algorithm, key), second.getData());
    }

    @Test
    public void unknownPacketIsAnsweredUnimplemented() throws Exception {
        final List sent = new ArrayList();
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                sent.add(event.getTarget());
                event.setHandled();
            }
        });
        ServerTransportHandler transport = new ServerTransportHandler(new Class[0]);
        transport.registerHandlers(session, ServerTransportHandler.filters);
        session.bind(ByteCodeEvent.class, transport);
        EncryptedPacketWriter writer = new EncryptedPacketWriter(client.getOutputStream(), new PlainTransform(),
                new NullCipher(), new NullMac());
        writer.writePacket(new RawDataPacket(5, new byte[]{0, 0, 0, 1, 'a'}));
        writer.writePacket(new RawDataPacket(5, new byte[]{0, 0, 0, 1, 'b'}));
        writer.writePacket(new RawDataPacket(77, new byte[]{9}));
        PacketChannel channel = new PacketChannel();
        channel.receive(session);
        channel.receive(session);
        channel.receive(session).dispatch();
        assertEquals(1, sent.size());
        assertEquals(2, ((SizeEvent) sent.get(0)).getSize());
    }

    @Test
    public void secondKexInitDuringExchangeSendsDisconnect() throws Exception {
        ServerTransportHandler transport = new ServerTransportHandler(new Class[]{EnvironmentVariable.class});
        transport.registerHandlers(session, BaseProtocolHandler.protocolSteps);
        transport.bindEvents(session);
        session.setAttribute(BaseProtocolHandler.SESSION_ACTIVE_ATTRIBUTE, Boolean.TRUE);
        PacketChannel channel = new PacketChannel();
        session.setAttribute(BaseProtocolHandler.PROTOCOL_STATE_ATTRIBUTE, channel);
        ByteArrayOutputStream kexInit = new ByteArrayOutputStream();
        kexInit.write(new byte[16]);
        for (int i = 0; i < 10; i++) {
            LengthPrefixedIO.writeBytes(new byte[0], kexInit);
        }
        kexInit.write(new byte[5]);
        new EncryptedPacketWriter(client.getOutputStream(), new PlainTransform(), new NullCipher(), new NullMac())
                .writePacket(new RawDataPacket(20, kexInit.toByteArray()));
        channel.receive(session).dispatch();

        RawDataPacket reply = (RawDataPacket) new SecureMessageReader(client.getInputStream(), new PlainTransform(),
                new NullCipher(), new NullMac()).readMessage();
        assertEquals(1, reply.getTag());
        assertEquals(2, reply.getData()[3]);
    }
}
