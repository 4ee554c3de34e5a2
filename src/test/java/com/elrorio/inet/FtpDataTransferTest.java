package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

import org.junit.Test;

/**
 * The FTP server's data transfers: a StreamTransferTask sends a file over the data connection in
 * MODE Z; the record structure doubles each 0xFF byte, marks records with 0xFF 0x01 and ends with 0xFF 0x03.
 */
public class FtpDataTransferTest {

    private static final class Done implements TransferEvent {
        Throwable error = new Throwable("not completed");
        public void dataTransferred(TransferMode mode, long bytes, long total) { }
        public synchronized void transferCompleted(TransferMode mode, long bytes, Throwable e) { error = e; notifyAll(); }
    }

    private static byte[] data() {
        byte[] b = new byte[5000];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 7 % 256);
        return b;
    }

    @Test
    public void sendsFileDeflatedOverDataConnection() throws Exception {
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
        Socket server = listener.accept();
        try {
            ConnectionContext session = new ConnectionContext(null, new SocketConnection(server), false);
            StreamTransferTask task = new StreamTransferTask(session, new SocketConnection(server), new StreamTransfer(true));
            Done done = new Done();
            task.startReading(new ByteArrayInputStream(data()), done);
            byte[] received = IOTools.readFile(new InflaterInputStream(client.getInputStream()));
            assertArrayEquals(data(), received);
            task.waitUntilDone(5000);
            assertNull(done.error);
            assertTrue(task.isConnectionClosed());
        } finally {
            client.close();
            server.close();
            listener.close();
        }
    }

    @Test
    public void recordStructureRoundTrip() {
        for (int z = 0; z < 2; z++) {
            EscapedDeflateTransformer mode = new EscapedDeflateTransformer(z == 1);
            Done done = new Done();
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            mode.transferCompressed(new ByteArrayInputStream(data()), wire, done);
            assertNull(done.error);
            ByteArrayOutputStream back = new ByteArrayOutputStream();
            mode.transferDecompressed(new ByteArrayInputStream(wire.toByteArray()), back, done);
            assertNull(done.error);
            assertArrayEquals(data(), back.toByteArray());
        }
        // an end of record is dropped, nothing after the end of file is kept
        byte[] wire = {'a', -1, 1, 'b', -1, -1, 'c', -1, 2, 'd'};
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        new EscapedDeflateTransformer().transferDecompressed(new ByteArrayInputStream(wire), back, new Done());
        assertArrayEquals(new byte[]{'a', 'b', -1, 'c'}, back.toByteArray());
    }

    @Test
    public void binaryCodecWritesItsOwnCommand() throws Exception {
        BinaryMessageCodec codec = new BinaryMessageCodec();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        codec.write(new StatusEvent2(null), wire);
        assertEquals(codec.getName(), wire.toString());
    }

    @Test
    public void exitCodecWritesItsOwnCommand() throws Exception {
        MessageTypeHandler codec = new MessageTypeHandler();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        codec.write(new ExitEvent(null), wire);
        assertEquals(codec.getName(), wire.toString());
    }

    @Test
    public void noArgCodecWritesItsOwnCommand() throws Exception {
        NoArgCommandType codec = new NoArgCommandType();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        codec.write(new NoArgCommand2(null), wire);
        assertEquals(codec.getName(), wire.toString());
    }

    @Test
    public void emptyCodecWritesItsOwnCommand() throws Exception {
        EmptyMessageSerializer codec = new EmptyMessageSerializer();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        codec.write(new EmptyMessage2(null), wire);
        assertEquals(codec.getName(), wire.toString());
    }
}
