/*
 * Builds a signed authentication command on top of TripleBytesCommand. The superclass gets a name,
 * a public key and the fixed DEFAULT_NAME_BYTES, and this class adds a required signature and an
 * optional extra block. Text inputs and outputs all use the encoding name STRINGS[0].
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class SignedAuthRequest extends TripleBytesCommand {

    public SignedAuthRequest(ClientSessionContext context, byte[] name, byte[] publicKey,
            byte[] signature, byte[] extra) {
        // The third superclass field is always DEFAULT_NAME_BYTES, whatever the caller passes. The
        // signature must be non-null, while extra may be null.
        super(context, name, publicKey, DEFAULT_NAME_BYTES);
        Assert.notNull(signature);
        this.signature = signature;
        this.extra = extra;
    }

    public SignedAuthRequest(ClientSessionContext context,
                              String name,
                              String publicKey,
                              String signature,
                              String extra) {
        // A null extra stays null instead of being encoded; the other three strings go through
        // StringTools.encode unchecked here.
        this(context, StringTools.encode(name, STRINGS[0]),
                StringTools.encode(publicKey, STRINGS[0]),
                StringTools.encode(signature, STRINGS[0]),
                extra != null ? StringTools.encode(extra, STRINGS[0]) : null);
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getSignatureText() {
        return StringTools.decode(signature, STRINGS[0]);
    }

    public byte[] getExtra() {
        return extra;
    }

    public String getExtraText() {
        // Returns null when no extra block was given, matching the constructor.
        return extra != null ? StringTools.decode(extra, STRINGS[0]) : null;
    }

    public String getParametersString() {
        // Appends STRINGS[2] only when an extra block exists; the signature bytes are not included
        // in the text.
        return super.getParametersString() +
                STRINGS[1] + (extra != null ? STRINGS[2] : "");
    }

    public static final String DEFAULT_NAME;
    public static final byte[] DEFAULT_NAME_BYTES;
    private final byte[] signature;
    private final byte[] extra;

    private static final String[] STRINGS;

    /**
     * Only one-character strings get the extra XOR with 0x76.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    /**
     * The key is chosen by index mod 5; indexes 0 and 2 both use 0x1b.
     */
    private static String decodeString(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0
                    ? 0x1b  : i % 5 == 1 ? 0x4a  : i % 5 == 2 ? 0x1b  : i % 5 == 3 ? 0x49  : 0x76;

        }
        return new String(oa).intern();
    }

    static {
        DEFAULT_NAME = decodeString(decodeChars(""));
        STRINGS = new String[] {
                decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
        };
        // Must follow the STRINGS assignment, because it reads STRINGS[0]; placed earlier it would
        // dereference a null array.
        DEFAULT_NAME_BYTES = StringTools.encode(DEFAULT_NAME, STRINGS[0]);
    }
}
