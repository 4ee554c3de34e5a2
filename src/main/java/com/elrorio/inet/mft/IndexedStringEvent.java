/*
 * Domain-scoped event that asks IndexedStringHandler listeners for the string at a non-negative
 * index. A handler answers with setValue, which also marks the event handled, and dispatch runs
 * the handlers and then asserts that the event was handled. The message used by the index check is
 * built once in the static initializer from an encoded constant.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.AbstractDomainContextEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class IndexedStringEvent extends AbstractDomainContextEvent {
    private final int index;
    private String value;
    /**
     * Assigned in the static block, which runs before any constructor, so the index assertion has
     * its message from the first instance on.
     */
    private static final String indexMessage;


    public IndexedStringEvent(Domain domain, int index) {
        super(domain);
        // Negative indices are rejected; index 0 passes, since the bound 0L is inclusive.
        Assert.greaterOrEqual(index, 0L, indexMessage);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null is rejected; a later handler's answer replaces an earlier one, so the last setValue
     * wins.
     */
    public void setValue(String value) {
        Assert.notNull(value);
        this.value = value;
        setHandled();
    }

    public IndexedStringEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((IndexedStringHandler) handler).onIndexedString(this);
    }


    static {
        indexMessage = xorDecode(toXorChars(""));
    }

    /**
     * A one-character input gets an extra XOR with 0x3d before xorDecode runs; inputs of any other
     * length pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    // Decodes the encoded string constant with a repeating five-value key.
    private static String xorDecode(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] ^= getXorChar(i % 5);
        }
        return new String(chars).intern();
    }

    /**
     * Positions 0 to 3 each have their own key value; 4, and any other input, fall to the default.
     */
    private static int getXorChar(int val) {
        switch (val) {
            case 0:
                return 0x70;
            case 1:
                return 0x32;
            case 2:
                return 0x52;
            case 3:
                return 0x1f;
            default:
                return 0x3d;
        }
    }
}
