package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Obtains a Socket connection in a deterministic amount of time.
 * <p>
 * The <code>getSocket()</code> methods manage the creation of a
 * Java Socket connection by introducing a timer to ensure the method
 * call finishes in a specified amount of time.
 */
public class TimedSocket {

    static {            decodedStrings = (new String[] {
                charsToString(stringToChars("")), 
                charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars(""))
            });
    }
    
      private static final String[] decodedStrings;

    /**
     * Attempts to return a Socket connection
     *
     * @param inet the InetAddress object representing the remote
     *             host
     * @param port the port number on the remote host
     * @param local the interface to bind to
     * @param localport the port of the interface to bind to
     * @param timeout the number of milliseconds to timeout
     * @exception IOException If a connection cannot be made
     * @return a Socket object of the connection
     */
    public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localport, int timeout) throws IOException {
        Socket socket = null;

        if(versionWithThreads(System.getProperty(decodedStrings[0]))) {
            TimedSocket$SocketThread thread = new TimedSocket$SocketThread(inet, port, local, localport, timeout);
            socket = waitForANewSocket(timeout, thread);
        } else {
            socket =  createSpecialSocket(inet, port, timeout, 0, 0, local, localport);
        }

        return socket;
    }

    private static boolean versionWithThreads(String javaVersion) {
        return javaVersion.startsWith(decodedStrings[10]) || javaVersion.startsWith(decodedStrings[7]) || javaVersion.startsWith(decodedStrings[9]) || javaVersion.startsWith(decodedStrings[8]);
    }

    /**
     * Attempts to return a Socket connection
     *
     * @param inet the InetAddress object representing the remote
     *             host
     * @param port the port number on the remote host
     * @param local the interface to bind to
     * @param localport the port of the interface to bind to
     * @param timeout the number of milliseconds to timeout
     * @param sendBufferSize the size of the socket send buffer
     * @param receiveBufferSize the size of the socket receive buffer
     * @exception IOException If a connection cannot be made
     * @return a Socket object of the connection
     */
    public static Socket getSocket(InetAddress inet, int port, InetAddress local, int localport, int timeout, int sendBufferSize, int receiveBufferSize) throws IOException {
        Socket socket = null;

        if(versionWithThreads(System.getProperty(decodedStrings[0]))) {
            TimedSocket$SocketThread thread = new TimedSocket$SocketThread(inet, port, local, localport, timeout, sendBufferSize, receiveBufferSize);
            socket = waitForANewSocket(timeout, thread);
        } else {
            socket =  createSpecialSocket(inet, port, timeout, sendBufferSize, receiveBufferSize, local, localport);
        }

        return socket;
    }

    /**
     * Attempts to return a Socket connection
     *
     * @param inet the InetAddress object representing the remote
     *             host
     * @param port the port number on the remote host
     * @param timeout the number of milliseconds to timeout
     * @exception IOException If a connection cannot be made
     * @return a Socket object of the connection
     */
    public static Socket getSocket(InetAddress inet, int port, int timeout) throws IOException {
        Socket socket = null;
        if(versionWithThreads(System.getProperty(decodedStrings[0]))) {
            TimedSocket$SocketThread thread = new TimedSocket$SocketThread(inet, port, timeout);
            socket = waitForANewSocket(timeout, thread);
        } else {
            socket =  createSpecialSocket(inet, port, timeout, 0, 0, null, 0);
        }

        return socket;
    }

    private static Socket waitForANewSocket(int timeout, TimedSocket$SocketThread socketthread) throws IOException {
        Thread thread;
        Socket socket;
        int x = timeout; //miliseconds
        TimedSocket$SleepThread sleepthread = new TimedSocket$SleepThread(false, x);
        socketthread.setSleepThread(sleepthread);
        socketthread.start();
        sleepthread.start();
        thread = null;
        do {
            if(sleepthread.getStop()) {
                break;
            }
        } while(true);
        if(socketthread.isConnected()) {
            thread = null;
            socket = socketthread.getSocket();
        } else if(socketthread.isError()) {
            IOException ex = socketthread.getException();
            socketthread.setRunning(false);
            thread = null;
            throw ex;
        } else {
            socketthread.setRunning(false);
            thread = null;
            throw new InterruptedIOException(decodedStrings[13] + x + decodedStrings[12]);
        }
        return socket;
    }

    /**
     * Attempts to return a Socket connection
     *
     * @param inet the InetAddress object representing the remote
     *             host
     * @param port the port number on the remote host
     * @param timeout the number of milliseconds to timeout
     * @param sendBufferSize the size of the socket send buffer
     * @param receiveBufferSize the size of the socket receive buffer
     * @exception IOException If a connection cannot be made
     * @return a Socket object of the connection
     */
    public static Socket getSocket(InetAddress inet, int port, int timeout, int sendBufferSize, int receiveBufferSize) throws IOException {
        Socket socket = null;

        if(versionWithThreads(System.getProperty(decodedStrings[0]))) {
            TimedSocket$SocketThread thread = new TimedSocket$SocketThread(inet, port, timeout, sendBufferSize, receiveBufferSize);
            socket = waitForANewSocket(timeout, thread);
        } else {
            socket =  createSpecialSocket(inet, port, timeout, sendBufferSize, receiveBufferSize, null, 0);
        }

        return socket;
    }

    /**
     * Attempts to return a Socket connection using a proxy
     *
     * @param hostName the remote host
     * @param port the port number on the remote host
     * @param proxyHostname the proxy host
     * @param timeout the number of milliseconds to timeout
     * @param proxyPort the proxy port
     * @param proxyPassword the proxy password
     * @param proxyUsername the proxy username
     * @param proxyType the proxy type
     * @exception IOException If a connection cannot be made
     * @return a Socket object to the remote host through the proxy
     */
    public static Socket getSocket(String hostName, int port, int timeout, String proxyHostname, int proxyPort, String proxyUsername, String proxyPassword, String proxyType) throws IOException {
        Socket socket = null;

        if(versionWithThreads(System.getProperty(decodedStrings[0]))) {
            TimedSocket$SocketThread thread = null;
            try {
                InetAddress inet = InetAddress.getByName(hostName);
                thread = new TimedSocket$SocketThread(inet, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
            } catch(Exception ex) {
                thread = new TimedSocket$SocketThread(hostName, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
            }
            socket = waitForANewSocket(timeout, thread);
        } else {
            InetAddress inet = InetAddress.getByName(hostName);
            TimedSocket$SocketThread thread = new TimedSocket$SocketThread(inet, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
            try {
                socket = thread.getSocketUsingProxy();
                if(socket == null) {
                    throw new Exception(decodedStrings[11]);
                }
            } catch(Exception ex) {
                throw new IOException(ex.getMessage());
            }
        }

        return socket;
    }

    /**
     * Attempts to return a Socket connection
     *
     * @param hostName the IP address of the remote host
     * @param port the port number on the remote host
     * @param timeout the number of milliseconds to timeout
     * @exception IOException If a connection cannot be made
     * @return a Socket object of the connection
     */
    public static Socket getSocket(String hostName, int port, int timeout) throws IOException {
        InetAddress inet = InetAddress.getByName(hostName);
        return getSocket(inet, port, timeout);
    }

    /**
     * Attempts to return a Socket connection
     *
     * @param hostName the IP Address of the remote host
     * @param port the port number on the remote host
     * @param timeout the number of milliseconds to timeout
     * @param sendBufferSize the size of the socket send buffer
     * @param receiveBufferSize the size of the socket receive buffer
     * @exception IOException If a connection cannot be made
     * @return a Socket object of the connection
     */
    public static Socket getSocket(String hostName, int port, int timeout, int sendBufferSize, int receiveBufferSize) throws IOException {
        InetAddress inet = InetAddress.getByName(hostName);
        return getSocket(inet, port, timeout, sendBufferSize, receiveBufferSize);
    }

    // Builds and connects the socket through reflection, passing the timeout to the connect call.
    private static Socket createSpecialSocket(InetAddress inet, int port, int timeout, int sendBufferSize, int receiveBufferSize, InetAddress local, int localport) throws IOException {
        Socket socket = null;
        try {
            Class primary_class = Class.forName(decodedStrings[6]);
            socket = (Socket)primary_class.newInstance();
            Class secondary_class = Class.forName(decodedStrings[1]);
            Class connection_args[] = new Class[2];
            connection_args[0] = secondary_class;
            connection_args[1] = Integer.TYPE;
            Class socketaddr_args[] = new Class[2];
            socketaddr_args[0] = Class.forName(decodedStrings[2]);
            socketaddr_args[1] = Integer.TYPE;
            Class class_socketaddr = Class.forName(decodedStrings[5]);
            java.lang.reflect.Constructor constructor_addr = class_socketaddr.getConstructor(socketaddr_args);
            Object sockaddr_params[] = new Object[2];
            if(local != null) {
                sockaddr_params[0] = local;
                sockaddr_params[1] = new Integer(localport);
                Object local_addr = constructor_addr.newInstance(sockaddr_params);
                Object addr_args[] = new Object[1];
                addr_args[0] = local_addr;
                Class addr_class[] = new Class[1];
                addr_class[0] = secondary_class;
                java.lang.reflect.Method connect_method = primary_class.getMethod(decodedStrings[3], addr_class);
                connect_method.invoke(socket, addr_args);
            }
            sockaddr_params[0] = inet;
            sockaddr_params[1] = new Integer(port);
            Object inet_addr = constructor_addr.newInstance(sockaddr_params);
            Object method_params[] = new Object[2];
            method_params[0] = inet_addr;
            method_params[1] = new Integer(timeout);
            java.lang.reflect.Method connect_method = primary_class.getMethod(decodedStrings[4], connection_args);
            connect_method.invoke(socket, method_params);
            if(sendBufferSize > 0) {
                socket.setSendBufferSize(sendBufferSize);
            }
            if(receiveBufferSize > 0) {
                socket.setReceiveBufferSize(receiveBufferSize);
            }
        } catch(Exception ex) {
            throw new IOException(ex.getMessage());
        }
        return socket;
    }

    private static char[] stringToChars(String s)
    {
        char c[] = s.toCharArray();
        if(c.length == 1)
            c[0] ^= '\115';
        return c;
    }

    private static String charsToString(char c[])
    {
        int i = 0;
        for(int j = c.length; i < j; i++)
        {
            int k;
            switch(i % 5)
            {
            default:
                k = 77;
                break;

            case 0: // '\0'
                k = 19;
                break;

            case 1: // '\001'
                k = 29;
                break;

            case 2: // '\002'
                k = 81;
                break;

            case 3: // '\003'
                k = 67;
                break;
            }
            c[i] = (char)(c[i] ^ k);
        }

        return (new String(c)).intern();
    }

}
