/*
 * Socket factory whose sockets come from an SSL socket factory built once, in the constructor.
 * That factory comes from a context that has no key managers and whose trust manager accepts any
 * peer chain. All four createSocket overloads forward their arguments unchanged to that base
 * factory. The protocol name given to SSLContext is computed once, when the class loads, by the
 * two static helpers at the end.
 */
package com.elrorio.util.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class NullTrustSocketFactory extends SocketFactory {

    private static final int codes[] = {52, 2, 33, 18, 24};

    private final SSLSocketFactory base;

    private static final String protocolName = decodeString(decodeChars(""));

    /**
     * getDefault cannot declare checked exceptions, so construction failures come back wrapped in
     * a RuntimeException. Each call builds a new factory with its own context.
     */
    public static SocketFactory getDefault() {
        try {
            return new NullTrustSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public NullTrustSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        this.base = createContext().getSocketFactory();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return base.createSocket(address, port, localAddress, localPort);
    }

    private SSLContext createContext() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance(protocolName);
        // An empty KeyManager array means no local certificate is offered during the handshake. A
        // new SecureRandom seeds each context.
        context.init(new KeyManager[0], new TrustManager[]{new NullTrustSocketFactory$NullTrustManager(this)}, new SecureRandom());
        return context;
    }

    private static char[] decodeChars(String str) {
        char chars[] = str.toCharArray();
        // Only a one-character input gets this extra XOR with 0x18 before decodeString runs;
        // longer or empty inputs pass through as they are.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x18);
        }
        return chars;
    }

    private static String decodeString(char chars[]) {
        char dst[] = chars;
        int count = dst.length;

        for (int i = 0; i < count; i++) {
            // Each char is XORed with an entry of codes chosen by the index modulo its length, so
            // index 5 uses codes[0] again. The array is changed in place and the result is
            // interned.
            dst[i] = (char) (dst[i] ^ codes[i % codes.length]);
        }

        return new String(dst).intern();
    }

}
