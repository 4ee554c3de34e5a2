package com.elrorio.inet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elrorio.inet.util.connection.SocketConnection;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * An SSH channel of the server (MultiplexedConnection, as HandlerRegistry3 opens it): sent data is cut
 * to the peer's maximum packet and waits for the peer's window; received data uses up the local
 * window, which is adjusted once half of it is gone, and data beyond the window is cut. A close ends a
 * writer that waits for the window.
 */
public class ChannelWindowTest {

    private final List sent = new ArrayList();

    private ConnectionContext session() {
        ConnectionContext session = new ConnectionContext(null, new SocketConnection(new Socket()), false);
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                synchronized (sent) {
                    sent.add(event.getTarget());
                    sent.notifyAll();
                }
                event.setHandled();
            }
        });
        return session;
    }

    @Test
    public void sendsWithinPeerWindowAndPacketSize() throws Exception {
        ConnectionContext session = session();
        // local channel 3, peer channel 9, local window 100, peer window 1000, peer packet 400
        final MultiplexedConnection channel = new MultiplexedConnection(session, 3, 9, 100, 1000, 32, 400, false);
        final byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Thread writer = new Thread() {
            public void run() {
                try {
                    OutputStream out = channel.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (Exception e) {
                }
            }
        };
        writer.start();
        synchronized (sent) {
            while (sent.size() < 3) sent.wait(5000);
            Thread.sleep(100);
            assertEquals(3, sent.size());
        }
        new ByteRangeEvent(session, 3, 5000).dispatch();
        writer.join(5000);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int[] sizes = {400, 400, 200, 200, 400, 400, 400, 100};
        assertEquals(sizes.length, sent.size());
        for (int i = 0; i < sizes.length; i++) {
            HexDataCommand packet = (HexDataCommand) sent.get(i);
            assertEquals(9, packet.getSequence());
            assertEquals(sizes[i], packet.getData().length);
            all.write(packet.getData());
        }
        assertArrayEquals(data, all.toByteArray());
    }

    @Test
    public void closeEndsWriterWaitingForWindow() throws Exception {
        final ChannelOutputStream out = new ChannelOutputStream(null, new FlowWindow(0), 32, new DataCallback() {
            public void onData(Long id, byte[] data) {
            }
        });
        final List failures = new ArrayList();
        Thread writer = new Thread() {
            public void run() {
                try {
                    out.write(1);
                    out.flush();
                } catch (Exception e) {
                    failures.add(e);
                }
            }
        };
        writer.setDaemon(true);
        writer.start();
        Thread.sleep(200);
        Thread closer = new Thread() {
            public void run() {
                out.close();
            }
        };
        closer.setDaemon(true);
        closer.start();
        closer.join(2000);
        writer.join(2000);
        assertFalse(closer.isAlive());
        assertEquals(1, failures.size());
    }

    @Test
    public void receivedDataUsesLocalWindow() throws Exception {
        ConnectionContext session = session();
        MultiplexedConnection channel = new MultiplexedConnection(session, 3, 9, 100, 1000, 32, 400, false);
        new HexDataCommand(session, 3, new byte[40]).dispatch();
        assertEquals(0, sent.size());
        assertEquals(60, channel.getSendWindow());
        new HexDataCommand(session, 3, new byte[30]).dispatch();
        ByteRangeEvent adjust = (ByteRangeEvent) sent.get(0);
        assertEquals(9, adjust.getOffset());
        assertEquals(70, adjust.getLength());
        assertEquals(100, channel.getSendWindow());
        new HexDataCommand(session, 3, new byte[150]).dispatch();
        assertEquals(70 + 100, channel.getInputStream().available());
    }
}
