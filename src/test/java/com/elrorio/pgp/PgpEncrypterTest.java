package com.elrorio.pgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PGP as mft's PGP actions use it, as far as the hidden provider name lets it run (every operation that needs
 * the provider, encrypting to a key, signing, verifying, decrypting with a key, fails on it).
 */
public class PgpEncrypterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static PGPSecretKey newKey(String userId) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        generator.initialize(1024);
        PGPKeyPair pair = new PGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
        return new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, pair, userId, PGPEncryptedData.CAST5,
                "pw".toCharArray(), null, null, new SecureRandom(), "BC");
    }

    @Test
    public void anArmoredCompressedFileWithoutRecipientKeyDecryptsBack() throws Exception {
        File source = folder.newFile("report.txt");
        FileOutputStream out = new FileOutputStream(source);
        out.write("quarterly report".getBytes("UTF-8"));
        out.close();
        File encrypted = folder.newFile("report.txt.pgp");
        File decrypted = folder.newFile("report.out");

        BcPgpFactory factory = new BcPgpFactory();
        factory.createEncrypter(null, null, "", false, true, true).encrypt(source, encrypted);
        byte[] armor = new byte[27];
        FileInputStream in = new FileInputStream(encrypted);
        in.read(armor);
        in.close();
        assertEquals("-----BEGIN PGP MESSAGE-----", new String(armor, "US-ASCII"));

        factory.createDecrypter(null, null, null).decrypt(encrypted, decrypted);
        byte[] text = new byte[(int) decrypted.length()];
        in = new FileInputStream(decrypted);
        in.read(text);
        in.close();
        assertEquals("quarterly report", new String(text, "UTF-8"));
    }

    @Test
    public void signedDataReadsWithoutVerificationKeys() throws Exception {
        PGPSecretKey key = newKey("alice");
        byte[] text = "signed payload".getBytes("UTF-8");
        PGPSignatureGenerator signer = new PGPSignatureGenerator(PGPPublicKey.RSA_GENERAL, PGPUtil.SHA1, "BC");
        signer.initSign(PGPSignature.BINARY_DOCUMENT, key.extractPrivateKey("pw".toCharArray(), "BC"));
        signer.update(text);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        BCPGOutputStream packets = new BCPGOutputStream(message);
        signer.generateOnePassVersion(false).encode(packets);
        OutputStream literal = new PGPLiteralDataGenerator().open(packets, PGPLiteralData.BINARY, "x", text.length, new Date());
        literal.write(text);
        literal.close();
        signer.generate().encode(packets);

        byte[] plain = new BcPgpFactory().createDecrypter(null, null, null).decrypt(message.toByteArray());
        assertEquals("signed payload", new String(plain, "UTF-8"));
    }

    @Test
    public void theKeystoreFindsKeysInPublicAndSecretRings() throws Exception {
        PGPSecretKey alice = newKey("alice");
        PGPSecretKey bob = newKey("bob");
        PgpKeystore keystore = new PgpKeystore();
        keystore.add("alice", new PGPSecretKeyRing(alice.getEncoded()));
        keystore.add("bob", new PGPPublicKeyRing(bob.getPublicKey().getEncoded()));

        assertEquals(bob.getKeyID(), keystore.findEncryptionKey("bob").getKeyID());
        assertEquals(alice.getKeyID(), keystore.findEncryptionKey("alice").getKeyID());
        assertEquals(alice.getKeyID(), keystore.findSigningKey("alice").getKeyID());
        assertNull(keystore.findSigningKey("bob"));
        assertEquals(alice.getKeyID(), keystore.findPublicKey("alice").getPublicKey().getKeyID());
        assertNull(keystore.findPublicKey("carol"));
    }
}
