/*
 * Codec for ExitEvent, which has no fields. Writing emits a single token holding getName's value.
 * Reading takes one token and compares it with getName ignoring case; a match builds an ExitEvent
 * for the context, and a mismatch returns null instead of throwing. The codec reports itself as
 * single-line.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageTypeHandler implements CommandCodec
{
    private static final String[] stringTable;

    @Override
    public String getName() {
        return MessageTypeHandler.stringTable[1];
    }

    @Override
    public Class getCommandClass() {
        return ExitEvent.class;
    }

    @Override
    public String getKeyword() {
        return MessageTypeHandler.stringTable[2];
    }

    @Override
    public boolean isMultiline() {
        return false;
    }

    @Override
    public void write(final Command command, final OutputStream out) throws IOException {
        // The command's class must be exactly ExitEvent, so a subclass fails the check. Nothing
        // from the command besides its type affects the output.
        Assert.areEqual(command.getClass(), this.getCommandClass(), MessageTypeHandler.stringTable[3]);
        TokenIo.writeToken(this.getName(), MessageTypeHandler.stringTable[0], false, false, out);
    }

    @Override
    public Command read(final ClientSessionContext context, final InputStream in) throws IOException {
        // The token is consumed even when it does not match, so after a null return the stream has
        // moved past it.
        final String name = TokenIo.readToken(in, false, MessageTypeHandler.stringTable[0]);
        if (!name.equalsIgnoreCase(this.getName())) {
            return null;
        }
        return new ExitEvent(context);
    }

    /**
     * A one-character string has its character XORed with 0x10; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(final String ch) {
        final char[] ca = ch.toCharArray();
        if (ca.length == 1) {
            final char[] array = ca;
            final int n = 0;
            array[n] ^= 0x10;
        }
        return ca;
    }

    /**
     * Each character is XORed in place with a key from the cycle 123, 88, 12, 44, 16, chosen by
     * index mod 5, and the result is interned.
     */
    private static String decodeString(final char[] st) {
        int i = st.length;
        final char[] chars = st;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 123;
                    break;
                }
                case 1: {
                    key = 88;
                    break;
                }
                case 2: {
                    key = 12;
                    break;
                }
                case 3: {
                    key = 44;
                    break;
                }
                default: {
                    key = 16;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }
    static {
        stringTable = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
}
