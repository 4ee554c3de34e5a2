/*
 * Extends a command holding three byte arrays with a fourth one, a digest, which must not be null.
 * getParametersString appends a separator and the digest in hex to the parent's description. The
 * separator is decoded once at class load by the two XOR helpers.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;

public final class SignedRequest extends TripleBytesCommand {

    private final byte[] digest;
    private static final String separator = decodeString(decodeChars(""));

    public SignedRequest(ClientSessionContext clientContext,
            byte[] first,
            byte[] second,
            byte[] third,
            byte[] digest) {
        super(clientContext, first, second, third);
        Assert.notNull(digest);
        // The digest array is stored as given, and getDigest returns that same array.
        this.digest = digest;
    }

    public byte[] getDigest() {
        return digest;
    }

    @Override
    public String getParametersString() {
        return new StringBuilder(super.getParametersString())
                .append(separator)
                .append(new HexFormat().format(digest, 0, limit(digest.length)))
                .toString();
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 71);
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 71 : 54) : 122) : 57) : 10));
        }
        return new String(cryptData).intern();
    }
}
