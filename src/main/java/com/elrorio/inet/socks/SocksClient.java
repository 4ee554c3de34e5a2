/*
 * Holds the target host and port, plus optional proxy settings, and opens a socket to them through
 * TimedSocket, exposing the socket's streams and notifying registered SocksListener objects. The
 * constructor checks a LicenseValidator first and throws its message as a RuntimeException when
 * the check fails. connect() takes the direct path when proxyHost is null and the proxy path
 * otherwise, applies the read timeout, stores the streams and then fires connected events;
 * disconnect() closes the socket and fires disconnected events. The listener list is guarded by
 * the instance lock, and the fire methods notify a copy of it. Timeout and proxy setters only take
 * effect on the next connect().
 */
package com.elrorio.inet.socks;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

public class SocksClient {

    protected InputStream input;
    protected OutputStream output;
    protected Socket socket;
    protected String host;
    protected int connectTimeout;
    protected int port;
    protected int readTimeout;
    protected int connectAttempts;
    private Vector listeners;
    /**
     * 1080 is the standard SOCKS port; it is the default at construction and is restored by
     * resetProxy().
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Decoded once at class load by decodeString, then used as the initial encoding and restored
     * by resetProxy().
     */
    private static final String DEFAULT_PROXY_ENCODING = decodeString(toXorChars(""));
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyEncoding;
    public static int connectCount;

    /**
     * Both timeouts start at 30000; the read timeout is in milliseconds, as Socket.setSoTimeout
     * takes it. When the license check fails, the exception is thrown before host, port and the
     * listener list are set.
     */
    public SocksClient(String hostName, int portNumber) {
        int i = connectCount;
        input = null;
        output = null;
        socket = null;
        host = null;
        connectTimeout = 30000;
        port = 0;
        readTimeout = 30000;
        connectAttempts = 0;
        listeners = null;
        proxyHost = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyUser = null;
        proxyPassword = null;
        proxyEncoding = DEFAULT_PROXY_ENCODING;
        LicenseValidator validator = new LicenseValidator();
        if (!validator.isValid()) {
            throw new RuntimeException(validator.getMessage());
        } else {
            host = hostName;
            port = portNumber;
            listeners = new Vector();
            if (i != 0) AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * The third argument is stored both as connectAttempts and as connectTimeout, replacing the
     * 30000 default from the two-argument constructor.
     */
    public SocksClient(String hostName, int portNumber, int attempts) {
        this(hostName, portNumber);
        connectAttempts = attempts;
        connectTimeout = attempts;
    }

    public void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setInputStream(InputStream is) {
        synchronized (this) {
            input = is;
        }
    }

    public InputStream getInputStream() {
        return input;
    }

    public void setOutputStream(OutputStream os) {
        synchronized (this) {
            output = os;
        }
    }

    public OutputStream getOutputStream() {
        return output;
    }

    /**
     * Only read inside connect(), so changing it after connecting does not alter the open socket.
     */
    public void setReadTimeout(int readTimeout2) {
        readTimeout = readTimeout2;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Adopts a socket that is already connected, as an alternative to connect(). It takes the
     * socket's streams, its remote host name and its remote port. No connected event is fired, and
     * an IOException is wrapped in a SocksException.
     */
    public void attachSocket(Socket socket2) throws SocksException {
        synchronized (this) {
            try {
                socket = socket2;
                input = socket2.getInputStream();
                output = socket2.getOutputStream();
                // InetAddress.getHostName may perform a reverse DNS lookup here.
                host = socket2.getInetAddress().getHostName();
                port = socket2.getPort();
            } catch (IOException e) {
                throw new SocksException(e.getMessage(), e);
            }
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    public void setProxyAddress(String host2, int port2) {
        proxyHost = host2;
        proxyPort = port2;
    }

    public void setProxyEncoding(String encoding) {
        proxyEncoding = encoding;
    }

    /**
     * With proxyHost back to null, the next connect() takes the direct branch.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxyAddress(null, DEFAULT_PROXY_PORT);
        setProxyEncoding(DEFAULT_PROXY_ENCODING);
    }

    public synchronized void addListener(SocksListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Runs under the instance lock, so fireConnected and therefore every listener callback execute
     * while the lock is held. Any exception, whether from TimedSocket, the socket or a listener,
     * is rethrown as a SocksException that carries it as the cause.
     */
    public void connect() throws SocksException {
        int i = connectCount;
        synchronized (this) {
            try {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (i != 0) {
                        socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyEncoding);
                    }
                } else {
                    // The proxy path also passes the user, password and encoding, which may still
                    // be null if setProxyCredentials was never called.
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyEncoding);
                }
                // A value of zero or less leaves the socket's read timeout as TimedSocket returned
                // it.
                if (readTimeout > 0) {
                    socket.setSoTimeout(readTimeout);
                }
                input = socket.getInputStream();
                output = socket.getOutputStream();
                fireConnected();
            } catch (Exception e) {
                throw new SocksException(e.getMessage(), e);
            }
        }
        if (AbstractEvent.toggled) connectCount = i + 1;
    }

    /**
     * If no socket was ever connected or attached, the resulting NullPointerException is caught
     * and rethrown as a SocksException.
     */
    public void disconnect() throws SocksException {
        synchronized (this) {
            try {
                socket.close();
                fireDisconnected();
            } catch (Exception e) {
                throw new SocksException(e.getMessage(), e);
            }
        }
    }

    public synchronized void removeListener(SocksListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * The listener list is cloned under the lock, so listeners may add or remove themselves during
     * notification without disturbing this iteration.
     */
    protected void fireConnected() {
        int i = connectCount;
        Vector v = new Vector();
        ConnectEvent event = new ConnectEvent(this, host, port);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        int i2 = 0;
        while (i2 < v.size()) {
            ((SocksListener) v.elementAt(i2)).onConnected(event);
            if (i == 0) {
                i2++;
            } else {
                return;
            }
        }
    }

    protected void fireDisconnected() {
        int i = connectCount;
        Vector v = new Vector();
        DisconnectEvent event = new DisconnectEvent(this, host, port);
        synchronized (this) {
            v = (Vector) listeners.clone();
        }
        int i2 = 0;
        while (i2 < v.size()) {
            ((SocksListener) v.elementAt(i2)).onDisconnected(event);
            if (i == 0) {
                i2++;
            } else {
                return;
            }
        }
    }

    private static char[] toXorChars(String decoded) {
        char[] chars = decoded.toCharArray();
        //a string shorter than two chars gets its first char XORed once more
        if (chars.length == 1) chars[0] ^= 81;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5, cycling through 48, 79, 67, 120
     * and 81; for example a char with code 97 at index 0 becomes 97 ^ 48 = 81. The caller's array
     * is overwritten, and the result is interned so equal strings share one instance.
     */
    private static String decodeString(char[] encoded) {
        char[] xor = encoded;
        char c;
        for (int i = 0, len = xor.length; i < len; i++) {
            c = xor[i];
            switch (i % 5) {
                case 0:
                    c ^= 48;
                    break;
                case 1:
                    c ^= 79;
                    break;
                case 2:
                    c ^= 67;
                    break;
                case 3:
                    c ^= 120;
                    break;
                default:
                    c ^= 81;
                    break;
            }
            xor[i] = c;
        }
        return new String(xor).intern();
    }
}
