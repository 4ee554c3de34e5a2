/*
 * Command event holding one string that must not be null but may be empty, since only null is
 * checked. Its name is stringTable[0], and its parameter text is stringTable[1] followed by the
 * value. It dispatches itself to ReplyHandler.handleReply, so every registered handler must be a
 * ReplyHandler or the cast throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameterEvent extends Command
{
    private final String value;
    private static final String[] stringTable;

    public StringParameterEvent(final ClientSessionContext context, final String value) {
        super(context);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String getName() {
        return StringParameterEvent.stringTable[0];
    }

    @Override
    public String getParametersString() {
        return StringParameterEvent.stringTable[1] + this.value;
    }

    @Override
    protected void accept(final EventHandler eventHandler) {
        ((ReplyHandler)eventHandler).handleReply(this);
    }

    /**
     * A one-character string has its character XORed with 0x40; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(final String ch) {
        final char[] ca = ch.toCharArray();
        if (ca.length == 1) {
            final char[] array = ca;
            final int n = 0;
            array[n] ^= 0x40;
        }
        return ca;
    }

    /**
     * Each character is XORed in place with a key from the cycle 21, 14, 20, 1, 64, chosen by
     * index mod 5. For example, index 6 uses key 14. The result is interned.
     */
    private static String decodeString(final char[] st) {
        int i = st.length;
        final char[] chars = st;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 21;
                    break;
                }
                case 1: {
                    key = 14;
                    break;
                }
                case 2: {
                    key = 20;
                    break;
                }
                case 3: {
                    key = 1;
                    break;
                }
                default: {
                    key = 64;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }
    static {
        // Two entries: 0 is the command name and 1 the label that goes before the value.
        stringTable = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
}
