/*
 * Reads a text key file into a KeyPair. The bytes are turned into text, and a fixed sequence of
 * marker-prefixed lines plus two counted blocks of base64 lines become a SecretKeyRecord. If that
 * record reports needsRekey, it is re-encrypted with a key derived from the password and this
 * instance's registry. A subclass then turns the record into a KeyPairSpec that generates the
 * pair. Any parsing failure surfaces as IllegalArgumentException, while IO and security failures
 * after parsing surface as DigestException.
 */
package com.elrorio.inet;

import com.elrorio.util.Base64Format;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class AbstractPemKeyReader implements KeyPairDecoder
{
    private static final String HEADER_TYPE;
    private static final String PRIVATE_KEY_MARKER;
    private static final String CIPHER_INFO_MARKER;
    private static final String DEK_INFO_MARKER;
    private static final String PUBLIC_KEY_MARKER;
    private static final String FOOTER_MARKER;
    private static final String EMPTY = "";
    private static final String ENCODING;
    /**
     * Per-instance registry filled once by the constructor and passed to reencrypt, so every rekey
     * done by this reader uses the same single registration.
     */
    private final CipherRegistry keyDeriver = new CipherRegistry();
    /**
     * Public static flag shared by all readers; readLines reads it once at the start of each call.
     */
    public static boolean debug;
    private static final String[] stringTable;

    protected AbstractPemKeyReader() {
        super();
        // Registers one entry whose size argument is 32; this must be in place before
        // decodeKeyPair, because reencrypt receives this registry.
        this.keyDeriver.register(AbstractPemKeyReader.stringTable[4], AbstractPemKeyReader.stringTable[3], 32);
    }

    @Override
    public KeyPair decodeKeyPair(final byte[] data, final String password) throws DigestException {
        Assert.notNull((Object) data);
        Assert.notNull((Object) password);
        SecretKeyRecord record = this.parseText(data);
        try {
            if (record.needsRekey()) {
                final PasswordKeyDeriver derivedKey = new PasswordKeyDeriver(password);
                // The record is replaced by the re-encrypted copy, so parseBlock only ever sees
                // the form that no longer needs a rekey.
                record = record.reencrypt(this.keyDeriver, derivedKey);
            }
            final KeyPairSpec keyPairSpec = this.parseBlock(record);
            return keyPairSpec.generateKeyPair();
        }
        catch (IOException e) {
            // Only the message text of the IOException is carried over into DigestException.
            throw new DigestException(e.getMessage());
        }
        catch (GeneralSecurityException gse) {
            throw new DigestException(gse.getMessage());
        }
    }

    protected abstract KeyPairSpec parseBlock(final SecretKeyRecord record) throws IOException;

    protected abstract String getKeyType();

    /**
     * Lines must come in this exact order: the type header, the private-key line, the cipher-info
     * line, then a count line followed by that many base64 lines, then a second count line with
     * its lines, and finally the footer. For example, a count of 3 makes the next three lines join
     * into one base64 string. Any exception, whether from a missing line, a failed assertion or a
     * bad count, is replaced by a single IllegalArgumentException with a fixed message.
     */
    private SecretKeyRecord parseText(final byte[] textData) {
        try {
            final BufferedReader reader = new BufferedReader(new StringReader(new String(textData, AbstractPemKeyReader.ENCODING)));
            String line = reader.readLine();
            final String keyType = this.extractValue(AbstractPemKeyReader.HEADER_TYPE, line);
            // The type read from the header is compared with the subclass's getKeyType ignoring
            // case, so a header in different letter case is still accepted.
            Assert.isTrue(keyType.equalsIgnoreCase(this.getKeyType()), AbstractPemKeyReader.stringTable[2]);
            line = reader.readLine();
            final String privateKeyMarker = this.extractValue(AbstractPemKeyReader.PRIVATE_KEY_MARKER, line);
            line = reader.readLine();
            final String cipherInfoMarker = this.extractValue(AbstractPemKeyReader.CIPHER_INFO_MARKER, line);
            line = reader.readLine();
            final String dekInfoMarker = this.extractValue(AbstractPemKeyReader.DEK_INFO_MARKER, line);
            // A count that is not a number throws NumberFormatException, which the catch below
            // converts like every other failure.
            final int n = Integer.parseInt(dekInfoMarker);
            final String dekData = this.readLines(reader, n);
            final byte[] dek = Base64Format.parseData(dekData);
            line = reader.readLine();
            final String publicKeyMarker = this.extractValue(AbstractPemKeyReader.PUBLIC_KEY_MARKER, line);
            final int m = Integer.parseInt(publicKeyMarker);
            final String publicKeyData = this.readLines(reader, m);
            final byte[] publicKey = Base64Format.parseData(publicKeyData);
            line = reader.readLine();
            final String footer = this.extractValue(AbstractPemKeyReader.FOOTER_MARKER, line);
            return new SecretKeyRecord(keyType, privateKeyMarker, cipherInfoMarker, dek, publicKey, footer);
        }
        catch (Exception e) {
            throw new IllegalArgumentException(AbstractPemKeyReader.stringTable[0]);
        }
    }

    /**
     * The line must be non-null, so reaching the end of input fails here, and it must start with
     * the marker. The value returned is the second field produced by the split, trimmed. If the
     * split yields fewer than two fields, the array access throws, and parseText turns that into
     * its IllegalArgumentException.
     */
    private String extractValue(final String marker, final String line) {
        Assert.notNull((Object)line);
        Assert.isTrue(line.startsWith(marker), AbstractPemKeyReader.stringTable[0]);
        final String[] fields = StringTools.split(line, "", false);
        return fields[1].trim();
    }

    /**
     * Reads lineCount lines and joins them without separators, so base64 wrapped over several
     * lines becomes one string. A count of zero or less returns an empty string without reading
     * anything. Input that ends too early raises IOException.
     */
    private String readLines(final BufferedReader reader, final int lineCount) throws IOException {
        final boolean b = AbstractPemKeyReader.debug;
        final StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < lineCount) {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException(AbstractPemKeyReader.stringTable[1]);
            }
            result.append(line);
            if (!b) {
                ++i;
                if (!b) {
                    continue;
                }
            }
            throw new IOException(AbstractPemKeyReader.stringTable[1]);
        }
        return result.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        final Class thisClass = this.getClass();
        final Class otherClass = o.getClass();
        return thisClass.equals(otherClass);
    }

    /**
     * A one-character string has its character XORed with 0x17; longer or empty strings pass
     * through unchanged. The array returned is the one produced by toCharArray.
     */
    private static char[] toCharKey(final String key) {
        final char[] ch = key.toCharArray();
        if (ch.length == 1) {
            final char[] array = ch;
            final int n = 0;
            array[n] ^= 0x17;
        }
        return ch;
    }

    /**
     * XORs each character in place with a key picked from a five-value cycle by index mod 5, then
     * interns the result. For example, index 7 gives 7 % 5 = 2, so that character is XORed with
     * 113.
     */
    private static String xorDecode(final char[] ch) {
        int i = ch.length;
        final char[] chars = ch;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 80;
                    break;
                }
                case 1: {
                    key = 76;
                    break;
                }
                case 2: {
                    key = 113;
                    break;
                }
                case 3: {
                    key = 10;
                    break;
                }
                default: {
                    key = 23;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }
    static {
        // Every marker, the charset name and the five-entry stringTable are computed once, when
        // the class loads. stringTable entries 0 to 2 supply messages, and entries 3 and 4 are the
        // constructor's registration arguments.
        HEADER_TYPE = xorDecode(toCharKey(""));
        ENCODING = xorDecode(toCharKey(""));
        CIPHER_INFO_MARKER = xorDecode(toCharKey(""));
        FOOTER_MARKER = xorDecode(toCharKey(""));
        PUBLIC_KEY_MARKER = xorDecode(toCharKey(""));
        PRIVATE_KEY_MARKER = xorDecode(toCharKey(""));
        DEK_INFO_MARKER = xorDecode(toCharKey(""));
        stringTable = new String[] { xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey("")) };
    }
}
