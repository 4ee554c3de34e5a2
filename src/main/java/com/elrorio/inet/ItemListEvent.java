/*
 * Channel event carrying a non-null array of FileEntryRecord items and a bound port that goes to
 * ChannelEvent. It dispatches itself to ResultEventHandler7 handlers. Its parameter text is a
 * label, the inherited timestamp, a second label, then each item's toString in array order. The
 * array is kept by reference, so later changes to its elements show up in that text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ItemListEvent extends ChannelEvent
{
    private final FileEntryRecord[] items;
    private static final String[] stringTable;

    public ItemListEvent(final ClientSessionContext context, final long boundPort, final FileEntryRecord[] items) {
        super(context, boundPort);
        Assert.notNull(items);
        this.items = items;
    }

    public FileEntryRecord[] getItems() {
        return this.items;
    }

    @Override
    public String getName() {
        return ItemListEvent.stringTable[2];
    }

    @Override
    public String getParametersString() {
        // The separator is added only before items after the first, so there is no leading
        // separator. An empty array yields just the labels and the closing text.
        final StringBuffer result = new StringBuffer(ItemListEvent.stringTable[1]).append(this.timestamp);
        result.append(ItemListEvent.stringTable[0]);
        for (int i = 0; i < this.items.length; ++i) {
            if (i > 0) {
                result.append("");
            }
            result.append(this.items[i]);
        }
        result.append("");
        return result.toString();
    }

    /**
     * Handlers must be ResultEventHandler7, otherwise the cast throws ClassCastException.
     */
    @Override
    protected void accept(final EventHandler eventHandler) {
        ((ResultEventHandler7) eventHandler).handleResult(this);
    }

    /**
     * A one-character string has its character XORed with 0x19; other lengths pass through
     * unchanged.
     */
    private static char[] decodeChars(final String ch) {
        final char[] ca = ch.toCharArray();
        if (ca.length == 1) {
            final char[] array = ca;
            final int n = 0;
            array[n] ^= 0x19;
        }
        return ca;
    }

    /**
     * Each character is XORed in place with a key from the cycle 10, 94, 34, 95, 25, chosen by
     * index mod 5, and the result is interned.
     */
    private static String decodeString(final char[] st) {
        int i = st.length;
        final char[] chars = st;
        for (int n = 0; i > n; ++n) {
            int key;
            switch (n % 5) {
                case 0: {
                    key = 10;
                    break;
                }
                case 1: {
                    key = 94;
                    break;
                }
                case 2: {
                    key = 34;
                    break;
                }
                case 3: {
                    key = 95;
                    break;
                }
                default: {
                    key = 25;
                    break;
                }
            }
            chars[n] ^= (char)key;
            i = (i = chars.length);
        }
        return new String(chars).intern();
    }
    static {
        stringTable = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
}
