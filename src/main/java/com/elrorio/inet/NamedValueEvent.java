/*
 * Defines a Command event carrying one non-null string value and delivers it to
 * NamedValueListener.handleDataProtectionCommand. Its name and parameter prefix come from a string
 * table, and two public name constants are decoded in the same static initialiser.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedValueEvent extends Command {

    public static final String PRIMARY_NAME;
    public static final String SECONDARY_NAME;
    private final String value;

    /**
     * A null value is rejected here, so getParametersString never appends "null".
     */
    public NamedValueEvent(ClientSessionContext context, String value) {
        super(context);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return STRINGS[1];
    }

    public String getParametersString() {
        return STRINGS[0] + value;
    }

    protected void accept(EventHandler handler) {
        ((NamedValueListener) handler).handleDataProtectionCommand(this);
    }

    private static final String[] STRINGS;

    /**
     * Only one-character strings get the extra XOR with 0x1e.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    /**
     * The key cycles by index mod 5; index 4 uses 0x1e.
     */
    private static String decodeChars(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0 ? 0x1f  : i % 5 == 1 ? 0x21  : i % 5 == 2 ? 0x2b  : i % 5 == 3 ? 0x51  : 0x1e;
        }
        
        return new String(oa).intern();
    }

    static {
        // These static finals are assigned exactly once, in this block, before STRINGS.
        PRIMARY_NAME = decodeChars(prepareChars(""));
        SECONDARY_NAME = decodeChars(prepareChars(""));
        STRINGS = new String[] {
            decodeChars(prepareChars("")), decodeChars(prepareChars(""))
        };
    }
}
