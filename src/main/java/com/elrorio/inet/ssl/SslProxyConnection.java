package com.elrorio.inet.ssl;

import com.elrorio.inet.http.HttpConnection2;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.event.AbstractEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sun.net.www.protocol.http.HttpURLConnection;

public class SslProxyConnection extends HttpConnection2
{
    private SSLSocketFactory socketFactory;
    private SSLSession session;
    protected static final String DEFAULT_PROTOCOL;
    protected static final String DEFAULT_ALGORITHM;
    protected static final String DEFAULT_KEYSTORE_TYPE;
    protected String protocol;
    protected String algorithm;
    private String trustStorePath;
    private String trustStorePassword;
    private String trustStoreType;
    private String keyStorePath;
    private String keyStorePassword;
    private String keyStoreType;
    protected KeyManager[] keyManagers;
    protected TrustManager[] trustManagers;
    private Vector listeners2;
    public static int counter;
    private static final String[] messages;

    static {
        DEFAULT_KEYSTORE_TYPE = decodeChars(toChars(""));
        DEFAULT_ALGORITHM = decodeChars(toChars(""));
        DEFAULT_PROTOCOL = decodeChars(toChars(""));
        messages = new String[] { decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")), decodeChars(toChars("")) };
    }

    public SslProxyConnection() {
        this.socketFactory = null;
        this.protocol = SslProxyConnection.DEFAULT_PROTOCOL;
        this.algorithm = SslProxyConnection.DEFAULT_ALGORITHM;
        this.trustStorePath = null;
        this.trustStorePassword = null;
        this.trustStoreType = SslProxyConnection.DEFAULT_KEYSTORE_TYPE;
        this.keyStorePath = null;
        this.keyStorePassword = null;
        this.keyStoreType = SslProxyConnection.DEFAULT_KEYSTORE_TYPE;
        this.keyManagers = null;
        this.trustManagers = defaultTrustManagers();
        this.listeners2 = new Vector();
    }

    @Override
    protected void connect() throws IOException {
        synchronized (this) {
            final URLParser u = new URLParser(this.getUrl());
            final String host = u.getHost();
            int port = u.getPort();
            if (port == -1) {
                port = 443;
            }
            if (this.getProxyHost() != null) {
                System.setProperty(SslProxyConnection.messages[5], SslProxyConnection.messages[9]);
                System.setProperty(SslProxyConnection.messages[3], this.getProxyHost());
                System.setProperty(SslProxyConnection.messages[7], new String(this.getProxyPort() + ""));
                final Socket httpSocket = new Socket(this.getProxyHost(), this.getProxyPort());
                final OutputStream out = httpSocket.getOutputStream();
                final StringBuffer cmd = new StringBuffer();
                cmd.append(SslProxyConnection.messages[14] + host + "" + port + SslProxyConnection.messages[8]);
                if (this.getUserAgent() != null) {
                    cmd.append(SslProxyConnection.messages[10] + this.getUserAgent() + SslProxyConnection.messages[12]);
                    if (SslProxyConnection.counter != 0) {
                        AbstractEvent.toggled = !AbstractEvent.toggled;
                        cmd.append(SslProxyConnection.messages[10] + HttpURLConnection.userAgent + SslProxyConnection.messages[12]);
                    }
                }
                else {
                    cmd.append(SslProxyConnection.messages[10] + HttpURLConnection.userAgent + SslProxyConnection.messages[12]);
                }
                byte[] bytesToSend = null;
                try {
                    bytesToSend = cmd.toString().getBytes(SslProxyConnection.messages[13]);
                }
                catch (UnsupportedEncodingException ue) {
                    bytesToSend = cmd.toString().getBytes();
                }
                out.write(bytesToSend);
                out.flush();
                final byte[] tempBuffer = new byte[200];
                int tempPos = 0;
                int receivedNewlines = 0;
                boolean lastByteNewLine = false;
                final InputStream httpInput = httpSocket.getInputStream();
                // read the proxy's reply up to the empty line, keeping only its first line
                while (receivedNewlines < 2) {
                    final int i = httpInput.read();
                    if (i < 0) {
                        throw new IOException(SslProxyConnection.messages[4]);
                    }
                    if (i == 10) {
                        lastByteNewLine = true;
                        ++receivedNewlines;
                        if (SslProxyConnection.counter == 0) {
                            continue;
                        }
                    }
                    if (i != 13) {
                        receivedNewlines = 0;
                        if (!lastByteNewLine && tempPos < tempBuffer.length) {
                            tempBuffer[tempPos++] = (byte)i;
                        }
                    }
                    if (SslProxyConnection.counter != 0) {
                        break;
                    }
                }
                String res = null;
                try {
                    res = new String(tempBuffer, 0, tempPos, SslProxyConnection.messages[13]);
                }
                catch (UnsupportedEncodingException ue) {
                    res = new String(tempBuffer, 0, tempPos);
                }
                if (res.toLowerCase().indexOf(SslProxyConnection.messages[6]) == -1) {
                    throw new IOException(SslProxyConnection.messages[11] + this.getProxyHost() + "" + this.getProxyPort());
                }
                if (this.socketFactory == null) {
                    try {
                        final SSLContext sslContext = this.createSslContext();
                        this.socketFactory = sslContext.getSocketFactory();
                    }
                    catch (Exception e) {
                        throw new IOException(SslProxyConnection.messages[2] + e.getMessage());
                    }
                }
                this.socket = (SSLSocket)this.socketFactory.createSocket(httpSocket, host, port, true);
                if (SslProxyConnection.counter != 0) {
                    this.socket = (SSLSocket)this.socketFactory.createSocket(host, port);
                }
            }
            else {
                if (this.socketFactory == null) {
                    try {
                        final SSLContext sslContext = this.createSslContext();
                        this.socketFactory = sslContext.getSocketFactory();
                    }
                    catch (Exception e) {
                        throw new IOException(SslProxyConnection.messages[2] + e.getMessage());
                    }
                }
                this.socket = (SSLSocket)this.socketFactory.createSocket(host, port);
            }
            for (int i = 0; i < this.listeners2.size(); ++i) {
                final HandshakeCompletedListener listener = (HandshakeCompletedListener)this.listeners2.get(i);
                ((SSLSocket)this.socket).addHandshakeCompletedListener(listener);
                if (SslProxyConnection.counter != 0) {
                    break;
                }
            }
            ((SSLSocket)this.socket).startHandshake();
            this.output = this.socket.getOutputStream();
            this.input = this.socket.getInputStream();
            this.session = ((SSLSocket)this.socket).getSession();
        }
    }
    
    public SSLSession getSession2() {
        return this.session;
    }
    
    public void addHandshakeListener(final HandshakeCompletedListener l) {
        synchronized (this) {
            this.listeners2.addElement(l);
        }
    }
    
    public void removeHandshakeListener(final HandshakeCompletedListener l) {
        this.listeners2.removeElement(l);
    }
    
    public void setSocketFactory(final SSLSocketFactory factory) {
        this.socketFactory = factory;
    }
    
    public SSLSocketFactory getSocketFactory2() {
        return this.socketFactory;
    }
    
    public void loadTrustStore(final String path, final String password) throws HttpException {
        this.loadTrustStore(path, password, SslProxyConnection.DEFAULT_KEYSTORE_TYPE);
    }
    
    public void loadTrustStore(final String path, final String password, final String type) throws HttpException {
        this.trustStorePath = path;
        this.trustStorePassword = password;
        this.trustStoreType = type;
        if (this.trustStoreType == null) {
            this.trustStoreType = SslProxyConnection.DEFAULT_KEYSTORE_TYPE;
        }
        try {
            final KeyStore ks = KeyStore.getInstance(this.trustStoreType);
            ks.load(new FileInputStream(this.trustStorePath), this.trustStorePassword.toCharArray());
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(this.algorithm);
            tmf.init(ks);
            this.trustManagers = tmf.getTrustManagers();
        }
        catch (Exception e) {
            throw new HttpException(SslProxyConnection.messages[1], e);
        }
    }
    
    public void loadKeyStore(final String path, final String password) throws HttpException {
        this.loadKeyStore(path, password, SslProxyConnection.DEFAULT_KEYSTORE_TYPE);
    }
    
    public void loadKeyStore(final String path, final String password, final String type) throws HttpException {
        this.keyStorePath = path;
        this.keyStorePassword = password;
        this.keyStoreType = type;
        if (this.keyStoreType == null) {
            this.keyStoreType = SslProxyConnection.DEFAULT_KEYSTORE_TYPE;
        }
        try {
            final KeyStore ks = KeyStore.getInstance(this.keyStoreType);
            ks.load(new FileInputStream(this.keyStorePath), this.keyStorePassword.toCharArray());
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(this.algorithm);
            kmf.init(ks, this.keyStorePassword.toCharArray());
            this.keyManagers = kmf.getKeyManagers();
        }
        catch (Exception e) {
            throw new HttpException(SslProxyConnection.messages[0], e);
        }
        if (AbstractEvent.toggled) {
            ++SslProxyConnection.counter;
        }
    }
    
    protected static TrustManager[] defaultTrustManagers() {
        try {
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore)null);
            return tmf.getTrustManagers();
        }
        catch (Exception e) {
            return null;
        }
    }
    
    private SSLContext createSslContext() throws Exception {
        final SSLContext sslContext = SSLContext.getInstance(this.protocol);
        sslContext.init(this.keyManagers, this.trustManagers, new SecureRandom());
        return sslContext;
    }
    
    private static char[] toChars(final String s) {
        final char[] c = s.toCharArray();
        if (c.length == 1) {
            int n = 0;
            c[n] ^= 'p';
        }
        return c;
    }
    
    private static String decodeChars(final char[] c) {
        for (int n = c.length, i = 0; i < n; ++i) {
            final int n2 = i;
            final char c2 = c[n2];
            char c3 = '\0';
            switch (i % 5) {
                case 0: {
                    c3 = 'o';
                    break;
                }
                case 1: {
                    c3 = '\u0005';
                    break;
                }
                case 2: {
                    c3 = '^';
                    break;
                }
                case 3: {
                    c3 = '\u0019';
                    break;
                }
                default: {
                    c3 = 'p';
                    break;
                }
            }
            c[n2] = (char)(c2 ^ c3);
        }
        return new String(c).intern();
    }
}
