/*
 * A limited request carrying raw bytes, named by strings[2] and dispatched only to
 * HexCommandHandler. Its parameter text combines the inherited position with a hex dump of the
 * data, cut to the length the inherited limit allows.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexCommand extends LimitedRequest {

    private final byte[] data;

    /**
     * Constructs <code>HexCommand</code> object using a set of parameters
     *
     * @param context Client/Server session context
     * @param data command data
     */
    public HexCommand(ClientSessionContext context, byte[] data) {
        // Null data is rejected; the array is stored without copying, so getData returns the
        // caller's own array.
        super(context);
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Retrieves command data
     *
     * @return command data
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
            // Only the first limit(data.length) bytes are formatted, starting at index 0, and a
            // new HexFormat is made on each call.
            return strings[0] + position + strings[1] + new HexFormat().format(data, 0, limit(data.length));
    }

    /**
     * A handler of any other type fails the cast with ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((HexCommandHandler) eventHandler).handle(this);
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            char tt = '.';

            chars[0] = (char)(chars[0] ^ tt);
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ key(i));
        }
        return new String(chars).intern();
    }

    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return '+';
            case 1:
                return '\031';
            case 2:
                return '\036';
            case 3:
                return '$';
        }
        return '.';
    }
}
