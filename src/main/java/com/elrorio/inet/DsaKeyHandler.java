/*
 * Handles DSA keys and signatures for a session once handle has bound the instance to the context
 * for five event types. Public keys are written as a blob holding the key type name followed by
 * the length-prefixed p, q, g and y, and handleEvent parses that blob back into a PublicKey.
 * onTransfer signs a payload and turns the DER signature from the JCA into a blob of the key type
 * plus a fixed 40-byte r then s value. encodeDer turns such a blob back into DER so onEvent and
 * onKeyAgreement can use it. Every handler catches its own failures, logs a warning and leaves the
 * event unchanged.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DSA handler.
 */
public class DsaKeyHandler implements ConnectionEventHandler3, DisconnectEventHandler, SessionStatusListener,
        TransferEventHandler2, DataEventHandler2, KeyAgreementEventHandler {

    private static final String keyType;
    private static final String keyAlgorithm;
    private static final String signatureAlgorithm;

    /**
     * r and s are each stored as exactly 20 bytes in the key-type signature blob, so a full
     * signature is 40 bytes.
     */
    private static final int rLength = 20;
    private static final int sLength = 20;
    /**
     * Empty means the default JCA provider is used for Signature; KeyFactory in handleEvent always
     * uses the default provider.
     */
    private final String provider;

    private final Logger logger;
    /**
     * Filled by the static block. Index 1 is the charset for the key type string, index 4 is the
     * logger name, index 6 is the assertion message for a wrong key type, and the others are log
     * messages.
     */
    private static final String[] strings;

    /**
     * Creates handler.
     *
     * @param provider provider. If empty string, default provider is used.
     */
    public DsaKeyHandler(String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        this.logger = Logger.getLogger(strings[4]);
    }

    /**
     * Registers this instance with the context for each event type it handles.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.bind(KeyExchangeEvent.class, this);
        context.bind(PublicKeyEvent.class, this);
        context.bind(SigningRequest.class, this);
        context.bind(BytesResultEvent.class, this);
        context.bind(KeyAgreementEvent.class, this);
    }

    /**
     * Keys that are not DSA return early and leave the event untouched. Otherwise the key type and
     * p, q, g and y are written in the order handleEvent reads them back, and the blob is stored
     * with setSignature.
     */
    public void onDisconnectEvent(KeyExchangeEvent event) {
        PublicKey publicKey = event.getPublicKey();
        if (!(publicKey instanceof DSAPublicKey)) {
            return;
        }

        DSAPublicKey dsa = (DSAPublicKey)publicKey;
        DSAParams dsaParams = dsa.getParams();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            LengthPrefixedIO.writeString(keyType, strings[1], stream);
            LengthPrefixedIO.writeBytes(dsaParams.getP().toByteArray(), stream);
            LengthPrefixedIO.writeBytes(dsaParams.getQ().toByteArray(), stream);
            LengthPrefixedIO.writeBytes(dsaParams.getG().toByteArray(), stream);
            LengthPrefixedIO.writeBytes(dsa.getY().toByteArray(), stream);
            event.setSignature(stream.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[3], t);
        }
    }

    /**
     * Handles key event.
     *
     * @param event event.
     */
    public void handleEvent(PublicKeyEvent event) {
        // Events labelled with another key type are ignored; the blob must also start with the
        // same type name, or the assertion fails and a warning is logged.
        if (!keyType.equals(event.getLabel())) {
            return;
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(event.getData());
        try {
            Assert.isTrue(LengthPrefixedIO.readString(stream, strings[1]).equals(keyType), strings[6]);
            BigInteger p = new BigInteger(LengthPrefixedIO.readBytes(stream));
            BigInteger q = new BigInteger(LengthPrefixedIO.readBytes(stream));
            BigInteger g = new BigInteger(LengthPrefixedIO.readBytes(stream));
            BigInteger y = new BigInteger(LengthPrefixedIO.readBytes(stream));
            // DSAPublicKeySpec takes y first, then p, q and g, which differs from the order they
            // are read.
            DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
            event.setPublicKey(KeyFactory.getInstance(keyAlgorithm).generatePublic(keySpec));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[5], t);
        }
    }

    /**
     * Only DSA private keys are signed; any other key returns without setting a signature.
     */
    public void onTransfer(SigningRequest event) {
        PrivateKey privateKey = event.getKey();
        if (!(privateKey instanceof DSAPrivateKey)) {
            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            Signature signature = provider.length() > 0
                    ? Signature.getInstance(signatureAlgorithm, provider)
                    : Signature.getInstance(signatureAlgorithm);

            signature.initSign(privateKey);
            signature.update(event.getPayload());

            // Assumes DER with short length bytes: 0x30, total length, 0x02, r length, r, 0x02, s
            // length, s. r therefore starts at byte 4 and its length is at byte 3.
            byte[] derSignature = signature.sign();
            int offset = 4;
            int length = derSignature[3];

            byte[] r = padSignaturePart(derSignature, offset, length, rLength);

            // The s tag sits at 4 + rlen, its length at 5 + rlen and its value from 6 + rlen. With
            // rlen 21, the s length is read from byte 26 and s starts at byte 27.
            offset = 6 + length;
            length = derSignature[5 + length];

            // A 21-byte part loses its leading sign byte and a 19-byte part gains a leading zero,
            // so both parts end up exactly 20 bytes.
            byte[] s = padSignaturePart(derSignature, offset, length, sLength);

            byte[] sig = new byte[r.length + s.length];
            System.arraycopy(r, 0, sig, 0, r.length);
            System.arraycopy(s, 0, sig, r.length, s.length);

            LengthPrefixedIO.writeString(keyType, strings[1], stream);
            LengthPrefixedIO.writeBytes(sig, stream);
            event.setSignature(stream.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
        }
    }

    /**
     * On failure the warning is logged and no result is set.
     */
    public void onEvent(BytesResultEvent event) {
        try {
            event.setResult(encodeDer(event.getPayload()));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
        }
    }

    /**
     * Verifies the signature over getEncryptedKey against the key-type blob in getKeyData after it
     * is turned into DER. The event is marked handled only on success, so a failed check or an
     * exception leaves it unhandled.
     */
    public void onKeyAgreement(KeyAgreementEvent event) {
        PublicKey key = event.getPeerKey();
        if (!(key instanceof DSAPublicKey)) {
            return;
        }

        try {
            Signature signature = provider.length() > 0
                    ? Signature.getInstance(signatureAlgorithm, provider)
                    : Signature.getInstance(signatureAlgorithm);

            signature.initVerify(key);
            signature.update(event.getEncryptedKey());
            if (signature.verify(encodeDer(event.getKeyData()))) {
                event.setHandled();
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[2], t);
        }
    }

    /**
     * Expects the blob produced by onTransfer: the key type name, then 40 bytes holding r and s.
     * The total length 4 + r + s counts two tag and two length bytes. For a 21-byte r with sign
     * byte and a 20-byte s, the total is 45. Any failure is rethrown unchecked, and callers catch
     * it.
     */
    private byte[] encodeDer(byte[] sigBytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(sigBytes);
        try {
            Assert.isTrue(LengthPrefixedIO.readString(stream, strings[1]).equals(keyType), strings[6]);

            byte[] signature = LengthPrefixedIO.readBytes(stream);
            byte[] r = trimLeadingZeros(signature, 0, rLength);
            byte[] s = trimLeadingZeros(signature, rLength, sLength);

            ByteArrayOutputStream derStream = new ByteArrayOutputStream();
            derStream.write(0x30);
            derStream.write(4 + r.length + s.length);

            derStream.write(0x02);
            derStream.write(r.length);
            derStream.write(r);

            derStream.write(0x02);
            derStream.write(s.length);
            derStream.write(s);

            return derStream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Remove leading null bytes from the given region.
     *
     * @param data   the buffer containing the data.
     * @param offset the offset of the region of interest.
     * @param len    the length of the region.
     * @return a copy of the region without leading zeros, prefixed with one zero byte if its first byte is not positive.
     */
    private byte[] trimLeadingZeros(byte[] data, int offset, int len) {
        // Drops zero bytes from the front of the region; offset and len move together, so the
        // bytes that remain are unchanged.
        while (len > 0 && data[offset] == 0) {
            ++offset;
            --len;
        }

        // A first byte with its high bit set reads as negative, so a zero byte is added in front
        // to keep the DER INTEGER positive. For 00 00 8A followed by 17 bytes and len 20, offset
        // moves by 2 and the 18 bytes are copied into a 19-byte array at index 1.
        byte[] to = new byte[data[offset] > 0 ? len : (len + 1)];
        System.arraycopy(data, offset, to, data[offset] > 0 ? 0 : 1, len);

        return to;
    }

    /**
     * Fit signature part to part size, dropping leading bytes if it's longer
     * or padding with null bytes if it's shorter.
     */
    private byte[] padSignaturePart(byte[] data, int offset, int length, int partLength) {
        // Drops leading bytes until the part fits, then copies it right-aligned so shorter parts
        // are zero-padded at the front. For length 19 and partLength 20, the copy starts at index
        // 1.
        while (length > partLength) {
            ++offset;
            --length;
        }

        byte[] part = new byte[partLength];
        System.arraycopy(data, offset, part, partLength - length, length);
        return part;
    }

    /**
     * Returns the string's chars as a new array; when the string is exactly one char long, that
     * char is first XORed with 0x1c.
     */
    private static char[] toCharArrayXor(String stringToEncode) {
        char chars[] = stringToEncode.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x1c);
        return chars;

    }

    /**
     * XORs each char in place with the char at i % 5 of a fixed key and returns the interned
     * string.
     */
    private static String xorDecode(char encodedChars[]) {
        char decodedChars[] = encodedChars;
        for (int i = 0, len = decodedChars.length; len > i; ++i)
            decodedChars[i] = (char) (decodedChars[i] ^ (char) "\51\115\134\142\34".charAt(i % 5));

        return new String(decodedChars).intern();
    }

    static {
        // Sets the key type name, the KeyFactory algorithm, the Signature algorithm and the
        // strings array once, before any instance exists.
        keyType = xorDecode(toCharArrayXor(""));
        keyAlgorithm = xorDecode(toCharArrayXor(""));
        signatureAlgorithm = xorDecode(toCharArrayXor(""));
        strings = (new String[]{
                xorDecode(toCharArrayXor("")),
                xorDecode(toCharArrayXor("")),
                xorDecode(toCharArrayXor("")),
                xorDecode(toCharArrayXor("")),
                xorDecode(toCharArrayXor("")),
                xorDecode(toCharArrayXor("")),
                xorDecode(toCharArrayXor(""))});

    }
}
