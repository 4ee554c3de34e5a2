/*
 * Data channel over one socket, which it gets in one of two ways. In the accept path, setTimeouts
 * first creates a listening server socket and setWindow then accepts one connection on it. In the
 * connect path, open or openSecure connects out through TimedSocket. A socket being non-null means
 * connected, and guard methods enforce this order with IllegalStateException. When the compressed
 * flag is set, the streams handed out are wrapped in Inflater/Deflater streams. close tears down
 * the wrapped streams, the server socket and then the socket.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class SocketConnection2 implements DataChannel {

    private Socket socket;

    private ServerSocket serverSocket;

    /**
     * Set only by setVerbose. It must be set before the streams are requested, because
     * getInputStream and getOutputStream read it at call time.
     */
    private boolean compressed = false;

    private DeflaterOutputStream deflater = null;

    private InflaterInputStream inflater = null;

    /**
     * Set through setTimeout and passed to TimedSocket by open; the value -1 stays until it is
     * set.
     */
    private int proxyPort = -1;

    /**
     * Set through setRetryCount and passed to TimedSocket by open together with proxyPort.
     */
    private int proxyTimeout = -1;

    private static final String[] strings;

    /**
     * Must be called while no socket is open. It creates the listening socket with the given port
     * and backlog, and the timeout bounds how long setWindow's accept may block. Any failure,
     * including in the socket setup, becomes a ClientException.
     */
    public void setTimeouts(int port, int backlog, int timeout) throws ClientException {
        requireNotConnected();

        try {
            serverSocket = ServerSocketUtil.createServerSocket(port, backlog);
            serverSocket.setSoTimeout(timeout);
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public Socket getSocket() {
        return socket;
    }

    /**
     * Needs a server socket from setTimeouts and no open socket. It blocks in accept, then applies
     * the read timeout. A linger above zero enables SO_LINGER for that many seconds; zero or less
     * disables it.
     */
    public void setWindow(int socketTimeout, int linger) throws ClientException {

        requireServerSocket();
        requireNotConnected();
        try {
            socket = serverSocket.accept();
            socket.setSoTimeout(socketTimeout);
            if (linger > 0) {
                socket.setSoLinger(true, linger);
            } else {
                socket.setSoLinger(false, 0);
            }
        } catch (IOException ex) {
            throw new ClientException(ex.getMessage(), ex);
        }

    }

    /**
     * Connects through TimedSocket with the stored proxyPort and proxyTimeout values, then applies
     * the same timeout and linger rules as setWindow.
     */
    public void open(String host, int port, int socketTimeout, int linger) throws ClientException {

        requireNotConnected();

        try {
            socket = TimedSocket.getSocket(host, port, socketTimeout, proxyPort, proxyTimeout);
            socket.setSoTimeout(socketTimeout);
            if (linger > 0) {
                socket.setSoLinger(true, linger);
            } else {
                socket.setSoLinger(false, 0);
            }
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Same as open, except that the proxy host, port, credentials and type come from the arguments
     * instead of the stored fields.
     */
    public void openSecure(String host, int port, int socketTimeout, int linger, String proxyHost, int proxyPort,
                           String proxyUser, String proxyPass, String proxyType) throws ClientException {
        requireNotConnected();
        try {
            socket = TimedSocket.getSocket(host, port, socketTimeout, proxyHost, proxyPort, proxyUser, proxyPass, proxyType);
            socket.setSoTimeout(socketTimeout);
            if (linger > 0) {
                socket.setSoLinger(true, linger);
            } else {
                socket.setSoLinger(false, 0);
            }
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Streams are closed first, so a deflater can finish writing its compressed tail before the
     * socket under it closes.
     */
    public void close() {
        closeStreams();
        closeServerSocket();
        closeSocket();
    }

    public boolean isConnected() {
        return socket != null;
    }

    public InputStream getInputStream() throws ClientException {
        requireConnected();
        try {
            // With compression on, each call wraps the socket stream in a new InflaterInputStream.
            // The last one created replaces the field that closeStreams later closes.
            if (!compressed) {
                return socket.getInputStream();
            } else {
                inflater = new InflaterInputStream(socket.getInputStream());
                return inflater;
            }
        } catch (IOException ex) {
            // The IOException's message is kept, but unlike the open methods, the cause is not
            // passed on.
            throw new ClientException(ex.getMessage());
        }
    }

    public OutputStream getOutputStream() throws ClientException {
        requireConnected();
        try {
            if (!compressed) {
                return socket.getOutputStream();
            } else {
                // With compression on, each call creates a new DeflaterOutputStream and keeps only
                // the latest one in the field.
                deflater = new DeflaterOutputStream(socket.getOutputStream());
                return deflater;
            }
        } catch (IOException ex) {
            throw new ClientException(ex.getMessage());
        }
    }

    /**
     * Reports the local machine's host name, not the remote peer. The catch block covers lookup
     * failure.
     */
    public String getHost() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "";
        }
    }

    /**
     * Stores the argument as the compression flag that the stream getters read.
     */
    public void setVerbose(boolean verbose) {
        compressed = verbose;
    }

    public void setTimeout(int transferTimeout) {
        this.proxyPort = transferTimeout;
    }

    public void setRetryCount(int retryCount) {
        this.proxyTimeout = retryCount;
    }

    /**
     * Errors on close are swallowed. The finally block always clears the field, so a later
     * setTimeouts can create a new server socket.
     */
    private void closeServerSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
        } finally {
            serverSocket = null;
        }
    }

    /**
     * Clearing the socket in finally makes isConnected false even if close failed, so open,
     * setWindow or setTimeouts may be called again.
     */
    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        } finally {
            socket = null;
        }

    }

    /**
     * Only one branch runs. If a deflater exists, finish writes any buffered compressed data
     * before close; the inflater branch runs only when no deflater is stored. Errors are ignored
     * and the chosen field is cleared.
     */
    private void closeStreams() {
        if (compressed && deflater != null) {
            try {
                deflater.finish();
                deflater.close();
            } catch (Exception e) {
            }
            deflater = null;
        } else if (compressed && inflater != null) {
            try {
                inflater.close();
            } catch (Exception e) {
            }
            inflater = null;
        }
    }

    /**
     * Each of the three guards throws IllegalStateException with its own stored message. This
     * enforces the call order described above.
     */
    private void requireServerSocket() {
        if (serverSocket == null) {
            throw new IllegalStateException(strings[2]);
        }
    }

    private void requireConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(strings[1]);
        }
    }

    private void requireNotConnected() {
        if (isConnected()) {
            throw new IllegalStateException(strings[0]);
        }
    }

    /**
     * A one-character input is masked with 126; longer inputs are returned unchanged for
     * xorDecode.
     */
    private static char[] xorChars(String xorCode) {
        char[] c = xorCode.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ 126);
        }
        return c;
    }

    /**
     * XORs each char with a key by position modulo 5 (15, 40, 4, 11, 126), working in place, and
     * interns the result.
     */
    private static String xorDecode(char[] c) {
        for (int i = 0, size = c.length; i < size; i++) {
            int xorIndex = i % 5;
            switch (xorIndex) {
                case 0:
                    c[i] = (char) (c[i] ^ 15);
                    break;
                case 1:
                    c[i] = (char) (c[i] ^ 40);
                    break;
                case 2:
                    c[i] = (char) (c[i] ^ 4);
                    break;
                case 3:
                    c[i] = (char) (c[i] ^ 11);
                    break;
                default:
                    c[i] = (char) (c[i] ^ 126);
            }

        }
        return new String(c).intern();
    }

    static {
        strings = new String[]{
                xorDecode(xorChars("")),
                xorDecode(xorChars("")),
                xorDecode(xorChars(""))
        };
    }
}
