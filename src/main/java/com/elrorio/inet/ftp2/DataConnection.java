package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.net.Socket;

/**
 * A passive data connection: the client connects to the address the server gave, optionally
 * through a proxy, then sends the command, and protects the socket with TLS when asked.
 */
class DataConnection implements DataChannel {
    private final FtpConnection connection;
    private final FtpConnection commands;
    private final String host;
    private final int port;
    private final int timeout;
    private final boolean secure;
    private boolean dataSecure;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;

    DataConnection(FtpConnection connection, FtpConnection commands, String host, String peer, int port,
            int timeout, boolean secure, boolean dataSecure) {
        this.connection = connection;
        this.commands = commands;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.secure = secure;
        this.dataSecure = dataSecure;
    }

    DataConnection(FtpConnection connection, FtpConnection commands, String host, String peer, int port,
            int timeout, boolean secure, boolean dataSecure, String proxyHost, int proxyPort, String proxyUser,
            String proxyPassword, String proxyType) {
        this(connection, commands, host, peer, port, timeout, secure, dataSecure);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    void setSecure(boolean dataSecure) {
        this.dataSecure = dataSecure;
    }

    public Socket openDataSocket(String command) throws ClientException {
        Socket socket;
        try {
            socket = proxyHost == null ? TimedSocket.getSocket(host, port, timeout)
                    : TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                            proxyType);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
        FtpConnection.applyTimeoutTo(connection, socket);
        try {
            commands.startTransfer(command);
        } catch (ClientException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        return secure || dataSecure ? FtpConnection.wrapSocketOf(connection, socket, true) : socket;
    }

    public void close() {
    }
}
