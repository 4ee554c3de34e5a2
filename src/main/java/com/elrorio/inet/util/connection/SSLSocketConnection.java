package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS layer over a socket connection. When it is the owner it closes the plain socket too;
 * with shutdownSSL it ends the TLS session (close_notify) before.
 */
public class SSLSocketConnection implements Connection {

    private final SocketConnection source;
    private final SSLSocket socket;
    private boolean owner;
    private boolean shutdownSSL = true;

    public SSLSocketConnection(SocketConnection source, SSLSocketFactory factory) throws IOException {
        this.source = source;
        this.socket = (SSLSocket) factory.createSocket(source.getSocket(), source.getRemoteAddress(),
                source.getRemotePort(), false);
    }

    public SSLSocket getSocket() {
        return socket;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setShutdownSSL(boolean shutdownSSL) {
        this.shutdownSSL = shutdownSSL;
    }

    /** Returns the plain connection below; closing this one then leaves it open. */
    public SocketConnection toSocketConnection() {
        owner = false;
        return source;
    }

    public String getRemoteAddress() {
        return source.getRemoteAddress();
    }

    public int getRemotePort() {
        return source.getRemotePort();
    }

    public String getLocalAddress() {
        return source.getLocalAddress();
    }

    public int getLocalPort() {
        return source.getLocalPort();
    }

    public long getTimeout() throws IOException {
        return socket.getSoTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        socket.setSoTimeout((int) timeout);
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public boolean isClosed() {
        return socket.isClosed() || source.isClosed();
    }

    public void close() {
        if (shutdownSSL) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        if (owner) {
            source.close();
        }
    }
}
