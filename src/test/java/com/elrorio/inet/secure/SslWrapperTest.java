package com.elrorio.inet.secure;

import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Test;

/**
 * The mail clients upgrade their connection with SslWrapper (STARTTLS and SSL from the start).
 */
public class SslWrapperTest {

    /** Upgrades a connection to "localhost" whose server shows a trusted certificate issued for hostName. */
    private static void upgrade(String hostName) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509V1CertificateGenerator certificates = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=" + hostName);
        certificates.setSerialNumber(BigInteger.ONE);
        certificates.setIssuerDN(name);
        certificates.setSubjectDN(name);
        certificates.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        certificates.setNotAfter(new Date(System.currentTimeMillis() + 3600000L));
        certificates.setPublicKey(pair.getPublic());
        certificates.setSignatureAlgorithm("SHA256withRSA");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("mail", pair.getPrivate(), "pw".toCharArray(),
                new Certificate[] {certificates.generate(pair.getPrivate())});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "pw".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        final ServerSocket server = context.getServerSocketFactory().createServerSocket(0);
        Thread peer = new Thread() {
            public void run() {
                try {
                    Socket accepted = server.accept();
                    try {
                        ((SSLSocket) accepted).startHandshake();
                    } finally {
                        accepted.close();
                    }
                } catch (Exception e) {
                    // the client's verdict is what the test checks
                }
            }
        };
        peer.setDaemon(true);
        peer.start();
        try {
            new SslWrapper(new Socket("localhost", server.getLocalPort()), context).wrapSocket().close();
        } finally {
            server.close();
        }
    }

    @Test
    public void theUpgradeChecksThePeersHostName() throws Exception {
        upgrade("localhost");
        try {
            upgrade("mail.example.org");
            fail("a certificate for another host was accepted");
        } catch (SSLHandshakeException expected) {
        }
    }
}
