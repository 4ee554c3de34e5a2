package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides RSA algorithm support: encoding and parsing of RSA public keys,
 * signing of payloads and verification of signatures.
 */

public class RsaKeyHandler implements ConnectionEventHandler3,
        DisconnectEventHandler, SessionStatusListener, TransferEventHandler2,
        DataEventHandler2, KeyAgreementEventHandler {

    private static final String keyTag = decodeChars(toObfuscatedChars("")); //$NON-NLS-1$
    private static final String keyAlgorithm = decodeChars(toObfuscatedChars("")); //$NON-NLS-1$
    private static final String signatureAlgorithm = decodeChars(toObfuscatedChars("")); //$NON-NLS-1$

    private final String provider;
    private final Logger logger;

    /**
     * Create an RsaKeyHandler with the given JCE provider.
     *
     * @param provider The JVM security provider. Use "" (an empty string) to
     *                 use the default.
     */
    public RsaKeyHandler(final String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        this.logger = Logger.getLogger(strings[1]);
    }

    public void handle(final PayloadEvent2 event) {
        ClientSessionContext scope;
        scope = event.getPayload();

        // Register this handler for the key related events.
        scope.bind(KeyExchangeEvent.class, this);
        scope.bind(PublicKeyEvent.class, this);
        scope.bind(SigningRequest.class, this);
        scope.bind(BytesResultEvent.class, this);
        scope.bind(KeyAgreementEvent.class, this);
    }

    /**
     * Handles a key exchange event by encoding the RSA public key.
     *
     * @param n event.
     */
    public void onDisconnectEvent(final KeyExchangeEvent n) {
        PublicKey k;
        RSAPublicKey rk;
        ByteArrayOutputStream buf;

        // Check to see if this is our key type. If it is not, then ignore
        // this event and return.

        k = n.getPublicKey();
        if (!(k instanceof RSAPublicKey)) return;

        // Publish the public e and n values. Prefix the result with a key
        // identifier.

        buf = new ByteArrayOutputStream();
        rk = (RSAPublicKey) k;

        try {
            LengthPrefixedIO.writeString(keyTag, strings[3], buf);
            LengthPrefixedIO.writeBytes(rk.getPublicExponent().toByteArray(), buf);
            LengthPrefixedIO.writeBytes(rk.getModulus().toByteArray(), buf);
            n.setSignature(buf.toByteArray());
        } catch (Throwable t) {
            // Report error.
            logger.log(Level.WARNING, strings[6], t);
        }
    }

    /**
     * Handles a waiting public key event by parsing the RSA public key.
     *
     * @param k event.
     */
    public void handleEvent(final PublicKeyEvent k) {
        ByteArrayInputStream buf;
        KeyFactory factory;
        BigInteger modulus;
        BigInteger exponent;
        RSAPublicKeySpec spec;
        String label;

        // Check to see if the key label indicates that the key is ours. If
        // it is not, then ignore this request and return.

        label = k.getLabel();
        if (!keyTag.equals(label))
            return;

        buf = new ByteArrayInputStream(k.getData());

        try {
            Assert.isTrue(LengthPrefixedIO.readString(buf, strings[3]).equals(keyTag),
                    strings[5]);

            exponent = new BigInteger(LengthPrefixedIO.readBytes(buf));
            modulus = new BigInteger(LengthPrefixedIO.readBytes(buf));
            spec = new RSAPublicKeySpec(modulus, exponent);
            factory = KeyFactory.getInstance(keyAlgorithm);
            k.setPublicKey(factory.generatePublic(spec));
        } catch (Throwable t) {
            // Report error.
            logger.log(Level.WARNING, strings[4], t);
        }
    }

    /**
     * Handles a signing request by generating a signature of the request
     * payload.
     *
     * @param m event.
     */
    public void onTransfer(final SigningRequest m) {
        PrivateKey k;
        Signature signature;
        byte[] signedData;
        ByteArrayOutputStream buf;

        // Check to see if this is our key type. If it is not, then ignore
        // this event and return.

        k = m.getKey();
        if (!(k instanceof RSAPrivateKey)) return;

        // Sign the payload and store the signature in the request.

        buf = new ByteArrayOutputStream();
        try {
            if (provider.length() > 0)
                signature = Signature.getInstance(signatureAlgorithm, provider);
            else
                signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(k);
            signature.update(m.getPayload());
            signedData = signature.sign();

            LengthPrefixedIO.writeString(keyTag, strings[3], buf);
            LengthPrefixedIO.writeBytes(signedData, buf);

            m.setSignature(buf.toByteArray());
        } catch (Throwable t) {
            // Report error.
            logger.log(Level.WARNING, strings[2], t);
        }
    }

    public void onEvent(BytesResultEvent l) {
        try {
            l.setResult(stripHeader(l.getPayload()));
        } catch (Throwable t) {
            // Report error.
            logger.log(Level.WARNING, strings[7], t);
        }
    }

    /**
     * Handles a waiting key agreement request by verifying the signature
     * of the encrypted key data.
     *
     * @param o event.
     */
    public void onKeyAgreement(final KeyAgreementEvent o) {
        PublicKey k;
        Signature signature;

        // Check the key type, if it is not our key type, then ignore the
        // request. We also do not mark the event as handled so other
        // handlers have the ability to handle this key.

        k = o.getPeerKey();
        if (!(k instanceof RSAPublicKey)) return;

        try {
            if (provider.length() > 0)
                signature = Signature.getInstance(signatureAlgorithm,
                        provider);
            else
                signature = Signature.getInstance(signatureAlgorithm);
            signature.initVerify(k);
            signature.update(o.getEncryptedKey());

            if (signature.verify(stripHeader(o.getKeyData()))) {
                o.setHandled();
            }
        } catch (Throwable t) {
            // Report error.
            logger.log(Level.WARNING, strings[0], t);
        }
    }

    private byte[] stripHeader(final byte[] payload) throws Exception {
        ByteArrayInputStream buf;
        byte[] signature;
        String label;

        buf = new ByteArrayInputStream(payload);

        label = LengthPrefixedIO.readString(buf, strings[3]);

        if (!label.equals(keyTag)) {
            throw new IOException(strings[8]);
        }
        signature = LengthPrefixedIO.readBytes(buf);
        return signature;
    }


    private static char[] toObfuscatedChars(final String s) {
        char[] temp;
        temp = s.toCharArray();
        // Strings shorter than two characters get an extra XOR of the first
        // character with 16.
        if (temp.length == 1) temp[0] ^= 16;
        return temp;
    }


    // Decodes the characters by XOR with a key cycling over five values.
    private static String decodeChars(final char[] array) {
        for (int i = 0, end = array.length; i < end; i++) {
            array[i] ^= (char) (i % 5 == 2 ? 121 :
                    i % 5 == 0 ? 100 :
                            i % 5 == 1 ? 50 :
                                    i % 5 == 3 ? 2 : 16);
        }
        return new String(array).intern();
    }

    private final static String[] strings;

    static {
        String[] temp = new String[9];
        temp[0] = decodeChars(toObfuscatedChars(""));
        temp[1] = decodeChars(toObfuscatedChars(""));
        temp[2] = decodeChars(toObfuscatedChars(""));
        temp[3] = decodeChars(toObfuscatedChars(""));
        temp[4] = decodeChars(toObfuscatedChars(""));
        temp[5] = decodeChars(toObfuscatedChars(""));
        temp[6] = decodeChars(toObfuscatedChars(""));
        temp[7] = decodeChars(toObfuscatedChars(""));
        temp[8] = decodeChars(toObfuscatedChars(""));
        strings = temp;
    }


}
