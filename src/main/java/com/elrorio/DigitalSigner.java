package com.elrorio;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * {@link Signer} implementation that uses a digitial algorithm to sign
 * the message.
 */
public class DigitalSigner implements Signer {

	private final static String keyType = decode(xorChars(""));
	private final static String keyTypeAlgorithm = decode(xorChars(""));
	private final static String defaultAlgorithm =  decode(xorChars(""));
    private final String signatureAlgorithm;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    /**
     * Constructor with explicit signature algorithm and asymetric keys.
     *
     * 
     * @param signatureAlgorithm the signature algorithm.
     * @param publicKey the public key, use for to verify the message.
     * @param privateKey the private key, use to create the signature.
     */
    public DigitalSigner(String signatureAlgorithm, PublicKey publicKey, PrivateKey privateKey) {
        Assert.isValidString(signatureAlgorithm);
        this.signatureAlgorithm = signatureAlgorithm;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    /**
     * Constructor with explicit asymetric keys.
     * This will use the aglorithm best suited for the key.
     *
     * @param publicKey the public key, use for to verify the message.
     * @param privateKey the private key, use to create the signature.
     */
    public DigitalSigner(PublicKey publicKey, PrivateKey privateKey) {
        this(publicKey.getAlgorithm().equalsIgnoreCase(keyType) ? keyTypeAlgorithm : defaultAlgorithm, publicKey, privateKey);
    }

    /**
     * Constructor with a key pair.
     * This will use the aglorithm best suited for the key pair.
     *
     * @param keyPair the keypair, used to create and verify signatures.
     */
    public DigitalSigner(KeyPair keyPair) {
        this(keyPair.getPublic(), keyPair.getPrivate());
    }

    public byte[] sign(byte[] data) {
        Assert.notNull(data);
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public boolean verify(byte[] data, byte[] signature) {
        Assert.notNull(data);
        Assert.notNull(signature);
        try {
            Signature sig = Signature.getInstance(signatureAlgorithm);
            sig.initVerify(publicKey);
            sig.update(data);
            return sig.verify(signature);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

	static private char[] xorChars(String text) {
		char[] cs = text.toCharArray();
		if (cs.length == 1) cs[0] ^= 'm';
		return cs;
	}

	static private String decode(char[] cs) {
		char[] cs2 = cs;
		int length;
		for (int n = 0; (length = cs2.length) > n; ++n) {
			cs2[n] ^= (n % 5 == 0 ? 82 : (n % 5 == 1 ? 97 : (n % 5 == 2 ? 97 : (n % 5 == 3 ? 17 : 109))));
		}
		return new String(cs2).intern();
	}
}
