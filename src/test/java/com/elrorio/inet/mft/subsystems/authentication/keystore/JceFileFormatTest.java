package com.elrorio.inet.mft.subsystems.authentication.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

/** A user's private key is handed out as a password-protected key store holding the key and its certificate. */
public class JceFileFormatTest {

    @Test
    public void exportedKeyStoreGivesBackKeyAndCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator certificates = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=alice");
        certificates.setSerialNumber(BigInteger.ONE);
        certificates.setIssuerDN(name);
        certificates.setSubjectDN(name);
        certificates.setNotBefore(new Date());
        certificates.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        certificates.setPublicKey(pair.getPublic());
        certificates.setSignatureAlgorithm("SHA256WithRSA");
        Certificate certificate = certificates.generate(pair.getPrivate());

        JceFileFormat format = new JceFileFormat("JKS", null, "alice", "store-pw".toCharArray());
        format.setKeyPassword("key-pw".toCharArray());
        format.setCertificateChain(certificate);
        byte[] data = format.format(pair.getPrivate());

        KeyStore store = KeyStore.getInstance("JKS");
        store.load(new ByteArrayInputStream(data), "store-pw".toCharArray());
        assertArrayEquals(pair.getPrivate().getEncoded(), store.getKey("alice", "key-pw".toCharArray()).getEncoded());
        assertEquals(certificate, store.getCertificate("alice"));
    }
}
