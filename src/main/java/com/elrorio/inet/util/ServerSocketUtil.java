package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Opens listening sockets.
 */
public class ServerSocketUtil {

    /** Listens on the port given (0: any free port) with the backlog given. */
    public static ServerSocket createServerSocket(int port, int backlog) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(port), backlog);
        return socket;
    }
}
