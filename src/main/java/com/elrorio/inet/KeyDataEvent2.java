/*
 * Limited request carrying two longs and two non-null byte arrays; the value stored as second must
 * be zero or more. Its parameter text lists the inherited position, then first, then second; the
 * byte arrays are left out. It dispatches itself to KeyDataHandler.handleRequest. The string
 * constructor encodes both texts with the charset named by stringTable[0] before delegating.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class KeyDataEvent2 extends LimitedRequest
{
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    private final long first;
    private final long second;
    private final byte[] firstData;
    private final byte[] secondData;
    private static final String[] stringTable;

    public KeyDataEvent2(final ClientSessionContext context, final long first, final long second, final byte[] firstData, final byte[] secondData) {
        super(context);
        this.first = first;
        // Rejects negative values, using stringTable[2] as the failure message; first has no range
        // check.
        Assert.greaterOrEqual(second, 0L, KeyDataEvent2.stringTable[2]);
        this.second = second;
        Assert.notNull(firstData);
        this.firstData = firstData;
        Assert.notNull(secondData);
        this.secondData = secondData;
    }

    /**
     * Arguments are passed by position. The parameter named second becomes the stored first, and
     * boundPort becomes the stored second, which is the value checked for being non-negative. For
     * example, passing 5 and -1 stores first = 5 and fails on -1.
     */
    public KeyDataEvent2(final ClientSessionContext context, final long second, final long boundPort, final String firstData, final String secondData) {
        this(context, second, boundPort, StringTools.encode(firstData, KeyDataEvent2.stringTable[0]), StringTools.encode(secondData, KeyDataEvent2.stringTable[0]));
    }

    public long getFirst() {
        return this.first;
    }

    public long getSecond() {
        return this.second;
    }

    public byte[] getFirstData() {
        return this.firstData;
    }

    public byte[] getSecondData() {
        return this.secondData;
    }

    @Override
    public String getName() {
        return KeyDataEvent2.stringTable[1];
    }

    @Override
    public String getParametersString() {
        final StringBuffer parameters = new StringBuffer();
        parameters.append(KeyDataEvent2.stringTable[5]);
        // position is inherited from LimitedRequest.
        parameters.append(this.position);
        parameters.append(KeyDataEvent2.stringTable[4]);
        parameters.append(this.first);
        parameters.append(KeyDataEvent2.stringTable[3]);
        parameters.append(this.second);
        return parameters.toString();
    }

    /**
     * Handlers must be KeyDataHandler, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(final EventHandler handler) {
        ((KeyDataHandler) handler).handleRequest(this);
    }

    /**
     * A one-character string has its character XORed with 0x60; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(final String ch) {
        final char[] ca = ch.toCharArray();
        if (ca.length == 1) {
            final char[] array = ca;
            final int n = 0;
            array[n] ^= 0x60;
        }
        return ca;
    }

    /**
     * Each character is XORed in place with a key from the cycle 50, 10, 46, 64, 96, chosen by
     * index mod 5, and the result is interned.
     */
    private static String decodeString(final char[] st) {
        int i = st.length;
        final char[] chars = st;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 50;
                    break;
                }
                case 1: {
                    key = 10;
                    break;
                }
                case 2: {
                    key = 46;
                    break;
                }
                case 3: {
                    key = 64;
                    break;
                }
                default: {
                    key = 96;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }

    static {
        // Six entries: 0 is the charset name, 1 the command name, 2 the range message, and 3 to 5
        // the parameter labels.
        stringTable = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
}
