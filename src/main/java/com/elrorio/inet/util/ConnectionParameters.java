package com.elrorio.inet.util;

import java.io.IOException;
import java.net.Socket;

/**
 * Where and how to open a TCP connection: the host and port, the connect timeout, socket buffer
 * sizes (-1: the system's) and an optional proxy.
 */
public class ConnectionParameters {
    private final String host;
    private final int port;
    private int connectionTimeout;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    private int sendBuffer = -1;
    private int receiveBuffer = -1;

    public ConnectionParameters(String host, int port) {
        this(host, port, 0);
    }

    public ConnectionParameters(String host, int port, int connectionTimeout) {
        this.host = host;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
    }

    public ConnectionParameters(String host, int port, int connectionTimeout, String proxyHost, int proxyPort,
            String proxyUserId, String proxyPassword, String proxyType) {
        this(host, port, connectionTimeout);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    public ConnectionParameters(ConnectionParameters that) {
        this(that.host, that.port, that.connectionTimeout, that.proxyHost, that.proxyPort, that.proxyUserId,
                that.proxyPassword, that.proxyType);
        this.sendBuffer = that.sendBuffer;
        this.receiveBuffer = that.receiveBuffer;
    }

    /** Connects to the host, through the proxy when one is set. */
    public Socket createSocket() throws IOException {
        Socket socket;
        if (proxyHost == null) {
            socket = TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
        } else {
            socket = TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId,
                    proxyPassword, proxyType);
            if (sendBuffer > 0) {
                socket.setSendBufferSize(sendBuffer);
            }
            if (receiveBuffer > 0) {
                socket.setReceiveBufferSize(receiveBuffer);
            }
        }
        return socket;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }
}
