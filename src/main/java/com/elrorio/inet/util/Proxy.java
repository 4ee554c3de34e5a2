package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.SocketFactory;

/**
 * A proxy server through which a socket reaches a host.
 */
public abstract class Proxy {
    protected final String proxyHost;
    protected final int proxyPort;
    protected String user;
    protected String passwd;
    protected Socket socket;

    protected Proxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setUserPasswd(String user, String passwd) {
        this.user = user;
        this.passwd = passwd;
    }

    /**
     * Connects to the proxy (with the factory given, or a plain socket) and has it open a tunnel
     * to host:port.
     */
    public abstract void connect(SocketFactory factory, String host, int port, int timeout) throws Exception;

    public Socket getSocket() {
        return socket;
    }

    /** Opens the socket to the proxy itself. */
    protected void open(SocketFactory factory, int timeout) throws IOException {
        socket = factory == null ? new Socket() : factory.createSocket();
        socket.connect(new InetSocketAddress(proxyHost, proxyPort), timeout);
        socket.setSoTimeout(timeout);
    }

    protected void fail(String message) throws IOException {
        try {
            socket.close();
        } catch (IOException e) {
        }
        throw new IOException(message);
    }

    protected static void readFully(InputStream in, byte[] buffer) throws IOException {
        int done = 0;
        while (done < buffer.length) {
            int n = in.read(buffer, done, buffer.length - done);
            if (n < 0) {
                throw new IOException("proxy closed the connection");
            }
            done += n;
        }
    }
}
