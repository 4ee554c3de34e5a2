/*
 * Opens outbound TCP connections to a fixed remote address and port and wraps each socket in a
 * SocketConnection for the Connector interface. The constructors check the port bounds and require
 * positive buffer sizes through Assert, taking their messages from a table decoded at class load;
 * the String constructors resolve names once with InetAddress.getByName. Each openConnection()
 * builds a fresh socket, binds it locally if a local address was given, and retries once with an
 * OS-chosen port on BindException. close() has nothing to release because no socket is kept.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ActiveSocketConnector implements Connector {

    private final InetAddress address;
    private final int port;
    private final InetAddress localAddress;
    private final int localPort;
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    /**
     * This is the only mutable field, and it is always set through setTimeout so the nonnegative
     * check applies. A value of 0, which the short constructors use, makes Socket.connect wait
     * without limit.
     */
    private long timeout;
    /**
     * Index 0 is used by setTimeout, index 1 is a prefix joined with the rejected port number, and
     * index 2 serves both buffer-size checks.
     */
    private static final String[] messages = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * A null localAddress means no explicit bind, so localPort is then unused.
     */
    public ActiveSocketConnector(InetAddress address, int port, InetAddress localAddress, int localPort,
            long timeout, Integer receiveBufferSize, Integer sendBufferSize) {
        Assert.notNull(address);
        this.address = address;
        Assert.inRangeExclusive(port, 0L, 65536L, messages[1] + port);
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        Assert.isTrue(receiveBufferSize == null || receiveBufferSize > 0, messages[2]);
        this.receiveBufferSize = receiveBufferSize;
        Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, messages[2]);
        this.sendBufferSize = sendBufferSize;
        setTimeout(timeout);
    }

    public ActiveSocketConnector(String address, int port, String localAddress, int localPort, long timeout,
            Integer receiveBufferSize, Integer sendBufferSize) throws UnknownHostException {
        this(InetAddress.getByName(address), port,
                localAddress != null ? InetAddress.getByName(localAddress) : null, localPort, timeout,
                receiveBufferSize, sendBufferSize);
    }

    /**
     * This form does no local binding and uses a timeout of 0.
     */
    public ActiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize) {
        this(address, port, null, 0, 0L, receiveBufferSize, sendBufferSize);
    }

    public ActiveSocketConnector(String address, int port, Integer receiveBufferSize, Integer sendBufferSize)
            throws IOException {
        this(InetAddress.getByName(address), port, receiveBufferSize, sendBufferSize);
    }

    /**
     * Returns the textual IP address, not a host name.
     */
    public String getAddress() {
        return address.getHostAddress();
    }

    public int getPort() {
        return port;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Assert.greaterOrEqual(timeout, 0L, messages[0]);
        this.timeout = timeout;
    }

    /**
     * Every call opens a new socket; connections are neither pooled nor reused.
     */
    public Connection openConnection() throws IOException {
        Socket socket = connect();
        return new SocketConnection(socket);
    }

    public void close() {
    }

    //if binding to 'localPort' fails, one more attempt is made with any free local port
    private Socket connect() throws IOException {
        try {
            // Only a BindException triggers the retry; any other IOException reaches the caller.
            return connect(localPort);
        } catch (BindException e) {
            return connect(0);
        }
    }

    /**
     * Options are set before bind and connect because SO_REUSEADDR only affects a later bind, and
     * a receive buffer larger than 64K must be set before connecting for the larger window to be
     * negotiated.
     */
    private Socket connect(int bindPort) throws IOException {
        Socket socket = new Socket();
        socket.setReuseAddress(true);
        if (receiveBufferSize != null) socket.setReceiveBufferSize(receiveBufferSize);
        if (sendBufferSize != null) socket.setSendBufferSize(sendBufferSize);
        // A bindPort of 0 lets the OS pick any free local port.
        if (localAddress != null) socket.bind(new InetSocketAddress(localAddress, bindPort));
        socket.connect(new InetSocketAddress(address, port), (int) timeout);
        return socket;
    }

    private static char[] toXorChars(String decoded) {
        char[] chars = decoded.toCharArray();
        //a string shorter than two chars gets its first char XORed once more
        if (chars.length == 1) chars[0] ^= 127;
        return chars;
    }

    /**
     * The XOR keys cycle by index modulo 5 through 21, 122, 62, 26 and 127. The caller's array is
     * overwritten and the result is interned.
     */
    private static String decodeString(char[] encoded) {
        char[] xor = encoded;
        char c;
        for (int i = 0, len = xor.length; i < len; i++) {
            c = xor[i];
            switch (i % 5) {
                case 0:
                    c ^= 21;
                    break;
                case 1:
                    c ^= 122;
                    break;
                case 2:
                    c ^= 62;
                    break;
                case 3:
                    c ^= 26;
                    break;
                default:
                    c ^= 127;
                    break;
            }
            xor[i] = c;
        }
        return new String(xor).intern();
    }
}
