/*
 * Holds a byte payload for a data message whose label bytes are fixed for the class, and renders
 * that payload as text for parameter output. Both constructors end in the byte-array one, which
 * passes labelBytes and the fin flag to BaseDataMessage2. A string payload is first encoded with
 * StringTools using strings[0], the same argument getDataString decodes with. Dispatch goes only
 * to StatusEventHandler8.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class BinaryCommand2 extends BaseDataMessage2 {

    private final byte[] data;

    /**
     * Rejects a null payload through Assert; the array is kept as given, not copied, so later
     * changes by the caller show through getData.
     */
    public BinaryCommand2(ClientSessionContext context, long id, boolean fin, byte[] data) {
        super(context, id, labelBytes, fin);
        Assert.notNull(data);
        this.data = data;
    }

    public BinaryCommand2(ClientSessionContext context, long id, boolean fin, String data) {
        this(context, id, fin, StringTools.encode(data, strings[0]));
    }

    /**
     * Returns command data
     *
     * @return command data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns command data in form of string
     *
     * @return command data in form of string
     */
    public String getDataString() {
        // Decodes afresh on every call; nothing is cached.
        return StringTools.decode(data, strings[0]);
    }

    @Override
    public String getParametersString() {
        // Appends strings[1] and the decoded payload after the inherited parameter text.
        return super.getParametersString() + strings[1] + getDataString();
    }

    /**
     * A handler that is not a StatusEventHandler8 fails this cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((com.elrorio.inet.StatusEventHandler8) eventHandler).handleStatus(this);
    }

    public static final String label = BinaryCommand2.xorDecode(BinaryCommand2.toXorChars(""));
    public static final byte[] labelBytes;
    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    static {
        // Runs after strings is initialised because static initialisers run in textual order;
        // moving this block above the strings field would make strings[0] throw
        // NullPointerException.
        labelBytes = StringTools.encode(label, strings[0]);
    }

    /**
     * A one-character input is XORed here with the same value key returns for index 4, before
     * xorDecode XORs it again.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            char tt = 'W';

            chars[0] = (char)(chars[0] ^ tt);
        }

        return chars;
    }

    /**
     * Each character is XORed in place with key(i), so the passed array is overwritten; the result
     * is interned so equal results share one instance.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ key(i));
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions; indexes 4, 9 and so on fall through to the final
     * return.
     */
    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return '\n';
            case 1:
                return 'm';
            case 2:
                return '2';
            case 3:
                return 'A';
        }
        return 'W';
    }
}
