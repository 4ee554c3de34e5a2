package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The WebDAV file store against a small WebDAV server on this machine (HTTPS: the store's scheme test is a
 * hidden constant, so it always takes https).
 */
public class WebdavFileStoreTest {

    private HttpsServer server;
    private final Map<String, String> stored = new HashMap<String, String>();

    @Before
    public void startServer() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator certificates = new X509V3CertificateGenerator();
        certificates.setSerialNumber(BigInteger.ONE);
        certificates.setIssuerDN(new X500Principal("CN=localhost"));
        certificates.setSubjectDN(new X500Principal("CN=localhost"));
        certificates.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        certificates.setNotAfter(new Date(System.currentTimeMillis() + 3600000L));
        certificates.setPublicKey(pair.getPublic());
        certificates.setSignatureAlgorithm("SHA256WithRSAEncryption");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("dav", pair.getPrivate(), "pw".toCharArray(),
                new Certificate[] { certificates.generate(pair.getPrivate(), "BC") });
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "pw".toCharArray());
        X509TrustManager trustAll = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {
            }
            public void checkServerTrusted(X509Certificate[] chain, String type) {
            }
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), new TrustManager[] { trustAll }, null);

        Protocol.registerProtocol("https", new Protocol("https", (org.apache.commons.httpclient.protocol.ProtocolSocketFactory) new SecureProtocolSocketFactory() {
            public Socket createSocket(String host, int port) throws IOException {
                return context.getSocketFactory().createSocket(host, port);
            }
            public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
                return context.getSocketFactory().createSocket(host, port, local, localPort);
            }
            public Socket createSocket(String host, int port, InetAddress local, int localPort, HttpConnectionParams params) throws IOException {
                return createSocket(host, port);
            }
            public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
                return context.getSocketFactory().createSocket(socket, host, port, autoClose);
            }
        }, 443));

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = read(exchange.getRequestBody());
                if ("PROPFIND".equals(exchange.getRequestMethod())) {
                    StringBuffer xml = new StringBuffer("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">");
                    xml.append(entry("/dav/", -1));
                    if ("1".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
                        xml.append(entry("/dav/sub/", -1)).append(entry("/dav/a.txt", 5));
                    }
                    answer(exchange, 207, xml.append("</D:multistatus>").toString());
                } else if ("PUT".equals(exchange.getRequestMethod()) && !path.endsWith("denied.txt")) {
                    stored.put(path, new String(body, "UTF-8"));
                    answer(exchange, 201, "");
                } else {
                    answer(exchange, 403, "");
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
        Protocol.unregisterProtocol("https");
    }

    @Test
    public void connectsListsAndStoresBytesAndReportsARefusedUpload() throws Exception {
        WebdavFileStore store = new WebdavFileStore("https://localhost:" + server.getAddress().getPort() + "/dav/");
        store.connect();
        assertTrue(store.isSecure());

        int directories = 0;
        long size = -1;
        for (Enumeration e = store.listFiles(); e.hasMoreElements();) {
            FileInfo3 entry = (FileInfo3) e.nextElement();
            if (entry.isDirectory()) {
                directories++;
            } else {
                size = entry.getSize();
            }
        }
        assertEquals(1, directories);
        assertEquals(5, size);

        store.uploadBytes("hello".getBytes("UTF-8"), "/dav/new.txt");
        assertEquals("hello", stored.get("/dav/new.txt"));
        try {
            store.uploadBytes("no".getBytes("UTF-8"), "/dav/denied.txt");
            fail("a refused upload must fail");
        } catch (SessionException expected) {
        }

        store.cwdUp();
        assertFalse(store.isSecure());
    }

    private static String entry(String href, long length) {
        return "<D:response><D:href>" + href + "</D:href><D:propstat><D:prop><D:resourcetype>"
                + (length < 0 ? "<D:collection/>" : "") + "</D:resourcetype>"
                + (length < 0 ? "" : "<D:getcontentlength>" + length + "</D:getcontentlength>")
                + "</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
