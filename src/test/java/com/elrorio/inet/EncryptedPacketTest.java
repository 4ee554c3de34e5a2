package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.util.connection.SocketConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * The SSH binary packets of the client (EncryptedPacketWriter, SecureMessageReader: JCE ciphers from
 * AlgorithmRegistry) and of the server (PacketChannel with AlgorithmSpec and the HMAC of
 * MessageFactory3) understand each other once encrypted and signed, packet after packet.
 */
public class EncryptedPacketTest {

    private static final byte[] KEY = bytes(16, 1), IV = bytes(16, 2), MAC_KEY = bytes(20, 3);

    private static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (seed * 31 + i);
        return b;
    }

    @Test
    public void clientAndServerPacketsRoundTrip() throws Exception {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        Socket server = listener.accept();
        try {
            AlgorithmRegistry algorithms = new AlgorithmRegistry();
            algorithms.registerCipher("aes128-ctr", "AES/CTR/NoPadding", 16);
            algorithms.registerMac("hmac-sha1", "HmacSHA1", 20);
            EncryptedPacketWriter writer = new EncryptedPacketWriter(client.getOutputStream(), new PlainTransform(),
                    algorithms.createCipher("aes128-ctr", KEY, IV, Cipher.ENCRYPT_MODE), algorithms.createMac("hmac-sha1", MAC_KEY));
            SecureMessageReader reader = new SecureMessageReader(client.getInputStream(), new PlainTransform(),
                    algorithms.createCipher("aes128-ctr", KEY, IV, Cipher.DECRYPT_MODE), algorithms.createMac("hmac-sha1", MAC_KEY));

            ConnectionContext session = new ConnectionContext(null, new SocketConnection(server), false);
            new ServerTransportHandler(new Class[0]).registerHandlers(session, ServerTransportHandler.filters);
            PacketChannel channel = new PacketChannel();
            AlgorithmSpec aes = new AlgorithmSpec("AES/CTR/NoPadding", null, 16, 16);
            MessageFactory3 hmac = new MessageFactory3("HmacSHA1", null, 20);
            channel.setOutCipher(aes.decrypt(KEY, IV));
            channel.setInSigner(hmac.createCipher(MAC_KEY));
            channel.setInCipher(aes.encrypt(KEY, IV));
            channel.setOutSigner(hmac.createCipher(MAC_KEY));

            for (int i = 0; i < 3; i++) {
                byte[] name = ("service-" + i).getBytes("US-ASCII");
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                LengthPrefixedIO.writeBytes(name, body);
                writer.writePacket(new RawDataPacket(5, body.toByteArray()));
                ByteDataCommand request = (ByteDataCommand) channel.receive(session);
                assertArrayEquals(name, request.getData());

                channel.send(new DataEvent5(session, name));
                RawDataPacket reply = (RawDataPacket) reader.readMessage();
                assertEquals(6, reply.getTag());
                assertArrayEquals(body.toByteArray(), reply.getData());
            }

            // a packet altered on the way fails the server's MAC check
            writer.writePacket(new RawDataPacket(5, new byte[]{0, 0, 0, 1, 'x'}));
            channel.setInSigner(hmac.createCipher(bytes(20, 4)));
            try {
                channel.receive(session);
                fail("wrong MAC accepted");
            } catch (IOException expected) {
            }
        } finally {
            client.close();
            server.close();
            listener.close();
        }
    }
}
