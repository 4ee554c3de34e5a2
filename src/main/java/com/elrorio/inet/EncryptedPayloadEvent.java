/*
 * Command event holding three byte arrays managed by TripleBytesCommand, namely a key, an
 * algorithm and the fixed DEFAULT_KEY, plus an IV, a payload and an optional MAC. The string
 * constructor encodes its three texts with the charset named by stringTable[0] and delegates to
 * the byte constructor. getParametersString adds the IV as text and the payload and MAC in hex to
 * the superclass text. All arrays are stored and returned as the same references, so callers share
 * them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

public final class EncryptedPayloadEvent extends TripleBytesCommand
{
    public static final String NAME;
    /**
     * The bytes of NAME encoded with the stringTable[0] charset; every instance passes this same
     * array to the superclass.
     */
    public static final byte[] DEFAULT_KEY;
    private final byte[] iv;
    private final byte[] payload;
    private final byte[] mac;
    private static final String[] stringTable;

    public EncryptedPayloadEvent(final ClientSessionContext context, final byte[] key, final byte[] algorithm, final byte[] iv, final byte[] payload, final byte[] mac) {
        // The third array given to the superclass is always DEFAULT_KEY, whatever the caller
        // passes.
        super(context, key, algorithm, EncryptedPayloadEvent.DEFAULT_KEY);
        Assert.notNull(iv);
        this.iv = iv;
        Assert.notNull(payload);
        this.payload = payload;
        // Unlike iv and payload, mac may be null; getParametersString then leaves out the MAC
        // segment.
        this.mac = mac;
    }

    public EncryptedPayloadEvent(final ClientSessionContext context, final String key, final String algorithm, final String iv, final byte[] payload, final byte[] mac) {
        this(context, StringTools.encode(key, EncryptedPayloadEvent.stringTable[0]), StringTools.encode(algorithm, EncryptedPayloadEvent.stringTable[0]), StringTools.encode(iv, EncryptedPayloadEvent.stringTable[0]), payload, mac);
    }

    public byte[] getIv() {
        return this.iv;
    }

    /**
     * Uses the charset the string constructor used for encoding, so an IV given as text comes back
     * as the same text.
     */
    public String getIvText() {
        return StringTools.decode(this.iv, EncryptedPayloadEvent.stringTable[0]);
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public byte[] getMac() {
        return this.mac;
    }

    @Override
    public String getParametersString() {
        // For example, with mac null, the text ends right after the payload hex; otherwise
        // stringTable[3] and the MAC hex follow.
        return super.getParametersString() + EncryptedPayloadEvent.stringTable[1] + this.getIvText() + EncryptedPayloadEvent.stringTable[2] + HexFormat.formatData(this.payload) + ((this.mac != null) ? (EncryptedPayloadEvent.stringTable[3] + HexFormat.formatData(this.mac)) : "");
    }

    /**
     * A one-character string has its character XORed with 0x62; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(final String ch) {
        final char[] ca = ch.toCharArray();
        if (ca.length == 1) {
            final char[] array = ca;
            final int n = 0;
            array[n] ^= 0x62;
        }
        return ca;
    }

    /**
     * Each character is XORed in place with a key from the cycle 108, 95, 59, 53, 98, chosen by
     * index mod 5, and the result is interned.
     */
    private static String decodeString(final char[] st) {
        int i = st.length;
        final char[] chars = st;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 108;
                    break;
                }
                case 1: {
                    key = 95;
                    break;
                }
                case 2: {
                    key = 59;
                    break;
                }
                case 3: {
                    key = 53;
                    break;
                }
                default: {
                    key = 98;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }
    static {
        NAME = decodeString(decodeChars(""));
        stringTable = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
        // This must follow the stringTable assignment because it reads stringTable[0]; in the
        // reverse order that read would throw NullPointerException during class loading.
        DEFAULT_KEY = StringTools.encode(EncryptedPayloadEvent.NAME, EncryptedPayloadEvent.stringTable[0]);
    }
}
