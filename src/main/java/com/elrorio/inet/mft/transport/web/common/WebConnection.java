/*
 * Adapts a servlet request to the Connection interface. The local and remote address, the ports
 * and the scheme are copied at construction, so the getters never touch the request again. Streams
 * are whatever the caller passes in, and a null stream makes its getter throw IOException.
 * Timeouts throw unconditionally, close does nothing and isClosed is always false, so the
 * connection never reports itself closed.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

public class WebConnection implements Connection {

    /**
     * Entry 0 is the IOException message used by every unsupported operation; entry 1 is the
     * scheme that isProtected compares against.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };


    private final String localAddress;
    private final int localPort;
    private final String remoteAddress;
    private final int remotePort;
    private final String scheme;
    private final InputStream in;
    private final OutputStream out;


    /**
     * Only values are kept from the request, not the request object itself.
     */
    public WebConnection(HttpServletRequest request, InputStream in, OutputStream out) {
        this.localAddress = request.getLocalAddr();
        this.localPort = request.getLocalPort();
        this.remoteAddress = request.getRemoteAddr();
        this.remotePort = request.getRemotePort();
        this.scheme = request.getScheme();
        this.in = in;
        this.out = out;
    }


    public String getRemoteAddress() {
        return remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * Both timeout accessors throw, so callers must be ready for IOException here.
     */
    public long getTimeout() throws IOException {
        throw new IOException(messages[0]);
    }

    public void setTimeout(long timeout) throws IOException {
        throw new IOException(messages[0]);
    }

    public InputStream getInputStream() throws IOException {
        if (in != null) {
            return in;
        }
        throw new IOException(messages[0]);
    }

    public OutputStream getOutputStream() throws IOException {
        if (out != null) {
            return out;
        }
        throw new IOException(messages[0]);
    }

    public boolean isProtected() {
        // Case-insensitive match of the request scheme against entry 1 of messages.
        return messages[1].equalsIgnoreCase(scheme);
    }

    public void close() {
        // do nothing
    }

    public boolean isClosed() {
        return false;
    }


    private static char[] decodeChars(String s) {
        char[] res = s.toCharArray();
        if (res.length == 1) {
            res[0] ^= 48;
        }
        return res;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decodeString(char[] res) {
        for (int i = 0, l = res.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    res[i] ^= 29;
                    break;
                case 1:
                    res[i] ^= 65;
                    break;
                case 2:
                    res[i] ^= 77;
                    break;
                case 3:
                    res[i] ^= 125;
                    break;
                default:
                    res[i] ^= 48;
            }
        }
        return new String(res).intern();
    }
}
