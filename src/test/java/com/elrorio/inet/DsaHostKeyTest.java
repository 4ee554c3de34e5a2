package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Random;

import org.junit.Test;

/**
 * The client's ssh-dss host key check (DsaKeyCodec, as DhKeyExchange calls it): the exchange hash signed
 * into a signature blob verifies against the public key read back from its blob; another hash does not.
 */
public class DsaHostKeyTest {

    @Test
    public void signatureBlobVerifies() throws Exception {
        DsaKeyCodec dss = new DsaKeyCodec();
        KeyPair keys = dss.generateKeyPair2();
        PublicKey decoded = dss.decodePublicKey(dss.encodePublicKey(keys.getPublic()));
        assertEquals(keys.getPublic(), decoded);
        Random random = new Random(5);
        for (int i = 0; i < 20; i++) {
            byte[] hash = new byte[20];
            random.nextBytes(hash);
            byte[] blob = dss.sign(hash, keys.getPrivate());
            dss.verify(dss.encrypt(blob), hash, decoded);
            hash[0] ^= 1;
            try {
                dss.verify(dss.encrypt(blob), hash, decoded);
                fail("signature of another hash accepted");
            } catch (DigestException expected) {
            }
        }
    }
}
