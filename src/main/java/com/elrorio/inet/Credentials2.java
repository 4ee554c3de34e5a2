/*
 * Derives symmetric key material from a password. The password is stored as bytes in a fixed
 * charset, and getKey stretches it with a message digest into as many 16-byte blocks as the
 * requested length needs. It then wraps the first keyLength bytes as a SecretKeySpec. Charset,
 * digest algorithm and assertion label are static constants built at class load, and encoding or
 * digest failures are rethrown as RuntimeException keeping only the message.
 */
package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class Credentials2 implements CipherParams {
    private static final String ALGORITHM = unmask(unmaskChars(""));
    private static final int BLOCK_SIZE = 16;
    private static final String CHARSET = unmask(unmaskChars(""));
    private final byte[] keyBytes;
    private static final String label = unmask(unmaskChars(""));

    public Credentials2(String password) {
        Assert.notNull(password);
        try {
            // asString decodes these bytes with the same charset, so a round trip gives back the
            // password string.
            this.keyBytes = password.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String asString() {
        try {
            return new String(this.keyBytes, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    // Fills the key buffer block by block, each block being the digest of the password and the bytes built so far.
    public Key getKey(String algName, int keyLength) {
        // Read once on entry: when AbstractEvent.toggled is true, the loop ends after the first
        // block and later blocks keep their initial zero bytes.
        boolean flag = AbstractEvent.toggled;
        try {
            MessageDigest md = MessageDigest.getInstance(ALGORITHM);
            // The buffer is rounded up to whole blocks; for example keyLength 24 gives 32 bytes,
            // filled in two passes at offsets 0 and 16.
            byte[] bytes = new byte[paddedLength(keyLength)];
            int endOffset = 0;
            // The bound ensures each 16-byte copy fits inside the buffer.
            while (endOffset <= bytes.length - BLOCK_SIZE) {
                md.update(this.keyBytes);
                // Each digest covers the password followed by every key byte produced so far, so
                // each block depends on all earlier blocks; on the first pass endOffset is 0 and
                // only the password is hashed, and digest() resets md for the next pass.
                md.update(bytes, 0, endOffset);
                byte[] digest = md.digest();
                // Only the first 16 digest bytes are used; a digest shorter than that makes
                // arraycopy throw, and the catch turns that into a RuntimeException.
                System.arraycopy(digest, 0, bytes, endOffset, BLOCK_SIZE);
                endOffset += BLOCK_SIZE;
                if (flag) break;
            }
            // Only the first keyLength bytes become the key, and the padding is dropped; a
            // keyLength of zero or less makes SecretKeySpec throw, which also surfaces as a
            // RuntimeException.
            return new SecretKeySpec(bytes, 0, keyLength, algName);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getRandomBytes(int n) {
        // n must be above zero, or Assert.greater fails with the static label; the result is a
        // newly allocated array of n bytes.
        Assert.greater(n, 0L, label);
        return new byte[n];
    }

    private int paddedLength(int requestedLength) {
        // Lengths below one block are raised to 16 and the rest round up to a multiple of 16: 5
        // gives 16, 16 stays 16 and 20 gives 32.
        int logicalLength = (requestedLength > BLOCK_SIZE ? requestedLength : BLOCK_SIZE);
        int remainder = logicalLength % BLOCK_SIZE;
        if (remainder != 0) {
            logicalLength += (BLOCK_SIZE - remainder);
        }
        return logicalLength;
    }

    // First step of the string constant decoding: masks a single character.
    private static char[] unmaskChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            chars[first] = (char) (chars[first] ^ 0x5D);
        }
        return chars;
    }

    // Second step of the string constant decoding: XORs each character with a five-value key cycle.
    private static String unmask(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while ((length = length) > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char) (target[position] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 93 : 100) : 107) : 48) : 68));
            ++index;
        }
        return new String(buffer).intern();
    }
}
