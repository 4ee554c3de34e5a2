package com.elrorio.util.keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin window exports a key pair with its certificate chain into a key store file and imports
 * it back (KeyExportPanel, KeyStoreImportPanel).
 */
public class JCEKeyPairFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportedKeyPairImportsBackByItsFirstKeyEntry() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X509V1CertificateGenerator certificates = new X509V1CertificateGenerator();
        X500Principal name = new X500Principal("CN=test");
        certificates.setSerialNumber(BigInteger.ONE);
        certificates.setIssuerDN(name);
        certificates.setSubjectDN(name);
        certificates.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        certificates.setNotAfter(new Date(System.currentTimeMillis() + 3600000L));
        certificates.setPublicKey(pair.getPublic());
        certificates.setSignatureAlgorithm("SHA1withRSA");
        Certificate[] chain = {certificates.generate(pair.getPrivate())};
        File file = folder.newFile("keys.p12");

        JCEKeyPairFile export = new JCEKeyPairFile("PKCS12", file, "mykey");
        export.setCertificateChain(chain);
        export.setPassword("secret".toCharArray());
        export.setKeyPassword("secret".toCharArray());
        export.setKeyPair(new KeyPairRecord(pair));

        JCEKeyPairFile imported = new JCEKeyPairFile("PKCS12", file, "");
        imported.setPassword("secret".toCharArray());
        imported.setKeyPassword("secret".toCharArray());
        KeyPairRecord record = imported.getKeyPair();
        assertArrayEquals(pair.getPrivate().getEncoded(), record.getPrivate().getEncoded());
        assertEquals(pair.getPublic(), record.getPublic());
        assertEquals(chain[0], imported.getCertificateChain()[0]);

        imported.setPassword("wrong".toCharArray());
        try {
            imported.getKeyPair();
            fail("a wrong store password must fail");
        } catch (IOException expected) {
        }
    }
}
