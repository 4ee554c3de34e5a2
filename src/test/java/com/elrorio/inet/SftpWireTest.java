package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.inet.session.MessageWriter;
import com.elrorio.inet.util.connection.SocketConnection;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * SFTP packets between the client's messages (MessageWriter, HandleMessage) and the server's framing
 * (MessageChannel2) with the codecs a HandlerChain registers: an open-directory request and its handle reply.
 */
public class SftpWireTest {

    @Test
    public void openDirectoryRequestAndHandleReply() throws Exception {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        Socket server = listener.accept();
        try {
            ConnectionContext session = new ConnectionContext(null, new SocketConnection(server), false);
            HandlerChain chain = new HandlerChain(3);
            chain.registerCodec(session, new ChannelDataCodec());
            chain.registerCodec(session, new LongBytesCodec());
            MessageChannel2 channel = new MessageChannel2();

            PathMessage request = new PathMessage("/home/\u00e9t\u00e9");
            request.setLength(7);
            new MessageWriter(client.getOutputStream()).write(request, "UTF-8");
            DirectoryRequest received = (DirectoryRequest) channel.receive(session);
            assertEquals(7, received.getTimestamp());
            assertArrayEquals("/home/\u00e9t\u00e9".getBytes("UTF-8"), received.getData());

            byte[] handle = {0, 0, 0, 0, 0, 0, 0, 42};
            channel.send(new BinaryCommand(session, 7, handle));
            byte[] packet = LengthPrefixedIO.readBytes(client.getInputStream());
            assertEquals(HandleMessage.HANDLE_TYPE, packet[0]);
            HandleMessage reply = (HandleMessage) HandleMessage.readFrom(new ByteArrayInputStream(packet, 1, packet.length - 1), "UTF-8");
            assertEquals(7, reply.getLength());
            assertArrayEquals(handle, reply.getHandle());
        } finally {
            client.close();
            server.close();
            listener.close();
        }
    }
}
