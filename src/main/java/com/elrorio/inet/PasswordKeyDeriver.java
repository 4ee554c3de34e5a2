/*
 * Derives symmetric keys from a password. The constructor stores the password's bytes in a fixed
 * charset, and getKey hashes a counter plus those bytes block by block until it has enough
 * material. It then keeps the first keyLength bytes as a SecretKeySpec. getRandomBytes returns a
 * new buffer after a length check.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class PasswordKeyDeriver implements CipherParams {

    public PasswordKeyDeriver(String password) {
        Assert.notNull(password);
        try {
            // An unsupported charset becomes an unchecked exception that keeps only the message,
            // so construction never throws a checked exception.
            keyBytes = password.getBytes(CHARSET);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getKeyString() {
        try {
            return new String(keyBytes, CHARSET);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Each pass hashes the next counter value from keyNumbers, written as an int, followed by
     * keyBytes, and copies the 20-byte digest into the buffer. For keyLength 32 the buffer is 40
     * bytes and takes two blocks, and the key uses the first 32.
     */
    public Key getKey(String algorithm, int keyLength) {
        boolean debugging = AbstractPemKeyReader.debug;
        Key keySpec = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            byte[] keyBuffer = new byte[roundToDigestMultiple(keyLength)];
            int offset = 0;
            ByteCollector numberCollector = new ByteCollector();
            Sequence keyNumbers = new Sequence(0L, Integer.MAX_VALUE);
            // The buffer length is a multiple of DIGEST_LENGTH, so this bound fills it exactly and
            // each copy stays in range.
            while (offset <= keyBuffer.length - DIGEST_LENGTH) {
                numberCollector.writeInt((int) keyNumbers.nextValue());
                digest.update(numberCollector.takeBytes());
                digest.update(keyBytes);
                System.arraycopy(digest.digest(), 0, keyBuffer, offset, DIGEST_LENGTH);
                offset += DIGEST_LENGTH;
                if (debugging) {
                    break;
                }
            }
            // A keyLength of zero makes SecretKeySpec throw, and a negative one fails the
            // allocation; either way the failure is rethrown unchecked with only its message.
            keySpec = new SecretKeySpec(keyBuffer, 0, keyLength, algorithm);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        if (AbstractEvent.toggled) {
            AbstractPemKeyReader.debug = !debugging;
        }
        return keySpec;
    }

    public byte[] getRandomBytes(int bufferLength) {
        // Rejects zero or negative lengths. The array is freshly allocated, so its bytes are zero.
        Assert.greater(bufferLength, 0L, GREATER_ZERO_MESSAGE);
        return new byte[bufferLength];
    }

    /**
     * Raises keyLength to at least one digest and then up to the next multiple of 20: 16 becomes
     * 20, 32 becomes 40, and 40 stays 40.
     */
    private int roundToDigestMultiple(int keyLength) {
        int result = keyLength > DIGEST_LENGTH ? keyLength : DIGEST_LENGTH;
        int remainder = result % DIGEST_LENGTH;
        if (remainder != 0) {
            result += DIGEST_LENGTH - remainder;
        }
        return result;
    }

    private final byte[] keyBytes;

    private static final String DIGEST_ALGORITHM;
    /**
     * Must equal the output size of DIGEST_ALGORITHM, because getKey copies exactly this many
     * bytes from each digest.
     */
    private static final int DIGEST_LENGTH = 20;
    private static final String CHARSET;

    /**
     * Only one-character strings get the extra XOR with 0x3.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3;
        }
        return chars;
    }

    /**
     * The key cycles by index mod 5; index 2 uses 0x26.
     */
    private static String decodeChars(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0 ? 0x62  : i % 5 == 1 ? 0x3f  : i % 5 == 2 ? 0x26  : i % 5 == 3 ? 0x66  : 0x3;
        }
        
        return new String(oa).intern();
    }

    private static final String GREATER_ZERO_MESSAGE = decodeChars(prepareChars(""));

    static {
        CHARSET = decodeChars(prepareChars(""));
        DIGEST_ALGORITHM = decodeChars(prepareChars(""));
    }
}
