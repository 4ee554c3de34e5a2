package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * The connection of a console session: the process's standard input and output.
 */
public class ConsoleConnection implements Connection {

    private volatile boolean closed;

    public String getRemoteAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress();
    }

    public int getRemotePort() {
        return 0;
    }

    public String getLocalAddress() {
        return getRemoteAddress();
    }

    public int getLocalPort() {
        return 0;
    }

    public long getTimeout() {
        return 0;
    }

    public void setTimeout(long timeout) {
    }

    public InputStream getInputStream() throws IOException {
        return System.in;
    }

    public OutputStream getOutputStream() throws IOException {
        return System.out;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
