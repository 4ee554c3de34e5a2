package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import javax.net.ssl.SSLContext;

/**
 * An active data connection: the client listens on a port of the range given (any port when
 * the range is 0) and the server connects to it after the command.
 */
class ActiveDataListener implements DataChannel {
    private final FtpConnection connection;
    private final boolean secure;
    private final ServerSocket server;

    ActiveDataListener(FtpConnection connection, int minPort, int maxPort, boolean secure, SSLContext context)
            throws ClientException {
        this.connection = connection;
        this.secure = secure;
        if (minPort <= 0) {
            minPort = FtpConnection.getPortRangeStart(connection);
            maxPort = FtpConnection.getPortRangeEnd(connection);
        }
        try {
            server = bind(minPort, maxPort);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    private static ServerSocket bind(int minPort, int maxPort) throws IOException {
        if (minPort <= 0) {
            return new ServerSocket(0, 1);
        }
        for (int port = minPort; port <= Math.max(minPort, maxPort); port++) {
            try {
                return new ServerSocket(port, 1);
            } catch (BindException e) {
                // the next port of the range
            }
        }
        throw new BindException("no free port in " + minPort + "-" + maxPort);
    }

    int getLocalPort() {
        return server.getLocalPort();
    }

    public Socket openDataSocket(String command) throws ClientException {
        connection.startTransfer(command);
        try {
            server.setSoTimeout(FtpConnection.getClient(connection).getTimeout());
            Socket socket = server.accept();
            FtpConnection.applyTimeoutTo(connection, socket);
            return secure ? FtpConnection.wrapSocketOf(connection, socket, true) : socket;
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }
}
