/*
 * Adds a signature byte array to the file fields RangedDataPacket keeps: name, size, time and
 * permissions. getParametersString appends a label and a hex rendering of the signature to the
 * parent's text, and accept passes the event to a TransferEventHandler5.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class SignatureEvent extends RangedDataPacket {

    //region Fields
    private final byte[] signature;

    //endregion

    //region Constructors
    public SignatureEvent(final ClientSessionContext clientSessionContext, final byte[] fileName, final long fileSize, final long fileTime, final long filePermissions, final byte[] signature) {
        super(clientSessionContext, fileName, fileSize, fileTime, filePermissions);

        // The signature is required to be non-null and is kept by reference, so getSignature
        // returns the same array the caller supplied.
        Assert.notNull(signature);
        this.signature = signature;
    }

    //endregion

    //region Getters
    public byte[] getSignature() {
        return this.signature;
    }

    //endregion

    //region Implementation
    @Override
    public String getParametersString() {
        // Formats bytes from offset 0 for limit(signature.length) bytes, so the hex text covers
        // only as many leading bytes as the inherited limit allows.
        return super.getParametersString() + strings + new HexFormat().format(this.signature, 0, limit(this.signature.length));
    }

    @Override
    protected void accept(final EventHandler handler) {
        ((TransferEventHandler5) handler).onTransfer(this);
    }
    //endregion

    //region Strings
    private static final String strings = decodeString(toXorChars(""));

    //endregion


    private static char[] toXorChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 56;
        }

        return chars;
    }

    private static String decodeString(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;

        for (int i = 0; i < i0; i++) {
            // Key values cycle 10, 80, 109, 20, 56 by position modulo five.
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 10 : (i % 5 == 1 ? 80 : (i % 5 == 2 ? 109 : (i % 5 == 3 ? 20 : 56)))));
        }

        return new String(c).intern();
    }
}
