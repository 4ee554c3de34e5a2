package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Opens connections: by connecting to a peer or by accepting one.
 */
public interface Connector {

    String getAddress();

    int getPort();

    long getTimeout() throws IOException;

    void setTimeout(long timeout) throws IOException;

    Connection openConnection() throws IOException;

    void close();
}
