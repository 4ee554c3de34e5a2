package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream to a peer, with its addresses and timeout.
 */
public interface Connection {

    String getRemoteAddress();

    int getRemotePort();

    String getLocalAddress();

    int getLocalPort();

    long getTimeout() throws IOException;

    void setTimeout(long timeout) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    boolean isClosed();

    void close();
}
