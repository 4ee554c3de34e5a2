/*
 * Listens on a bound ServerSocket and turns each accepted client into a SocketConnection. The
 * server is bound in the constructor, so an address already in use fails there rather than at
 * openConnection(). The receive buffer is set on the server before bind so that accepted sockets
 * inherit it, while the send buffer is applied to each accepted socket. The timeout maps to
 * SO_TIMEOUT on accept(). close() releases the port, and finalize() calls it again as a backstop.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class PassiveSocketConnector implements Connector {

    /**
     * Queue length for incoming connections that have not yet been accepted.
     */
    private static final int BACK_LOG = 5;
    private final ServerSocket server;
    private final Integer sendBufferSize;
    private static final String sendBufferError = decodeString(toXorChars(""));

    public PassiveSocketConnector(InetAddress address, int port, Integer receiveBufferSize, Integer sendBufferSize) throws IOException {
        Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, sendBufferError);
        this.sendBufferSize = sendBufferSize;
        server = new ServerSocket();
        // Set before bind because a receive buffer above 64K must be in place before the socket is
        // bound.
        if (receiveBufferSize != null) server.setReceiveBufferSize(receiveBufferSize);
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), BACK_LOG);
    }

    public PassiveSocketConnector(String address, int port, Integer receiveBufferSize, Integer sendBufferSize) throws IOException {
        this(InetAddress.getByName(address), port, receiveBufferSize, sendBufferSize);
    }

    public String getAddress() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * An SO_TIMEOUT of 0 means accept() blocks indefinitely; setTimeout casts the long to int.
     */
    public long getTimeout() throws IOException {
        return server.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        server.setSoTimeout((int) timeout);
    }

    public Connection openConnection() throws IOException {
        // Blocks until a client arrives. It throws SocketTimeoutException when a timeout is set
        // and expires, and SocketException when close() runs on another thread.
        Socket socket = server.accept();
        if (sendBufferSize != null) socket.setSendBufferSize(sendBufferSize);
        return new SocketConnection(socket);
    }

    /**
     * Exceptions are swallowed so this can run repeatedly, for example from ConnectionTask.cancel,
     * onDone and finalize. Closing an already closed ServerSocket has no effect.
     */
    public void close() {
        try {
            server.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static char[] toXorChars(String decoded) {
        char[] chars = decoded.toCharArray();
        //a string shorter than two chars gets its first char XORed once more
        if (chars.length == 1) chars[0] ^= 88;
        return chars;
    }

    /**
     * The XOR keys cycle by index modulo 5 through 10, 78, 36, 79 and 88, and the result is
     * interned.
     */
    private static String decodeString(char[] encoded) {
        char[] xor = encoded;
        char c;
        for (int i = 0, len = xor.length; i < len; i++) {
            c = xor[i];
            switch (i % 5) {
                case 0:
                    c ^= 10;
                    break;
                case 1:
                    c ^= 78;
                    break;
                case 2:
                    c ^= 36;
                    break;
                case 3:
                    c ^= 79;
                    break;
                default:
                    c ^= 88;
                    break;
            }
            xor[i] = c;
        }
        return new String(xor).intern();
    }
}
