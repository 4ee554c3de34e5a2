/*
 * A Command holding a key and a value, each of which must pass Assert.isValidString; it dispatches
 * itself to a NamedPairEventHandler. Its name is a single constant decoded at class load.
 * getParametersString returns an empty string, so neither the key nor the value appears in that
 * text.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class NamedPairEvent extends Command {

    private final String key;
    private final String value;

    private static final String name = decodeStrings(toXorChars(""));

    public NamedPairEvent(ClientSessionContext context, String key, String value) {
        super(context);
        Assert.isValidString(key);
        this.key = key;
        Assert.isValidString(value);
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The cast throws ClassCastException when the handler is not a NamedPairEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((NamedPairEventHandler) handler).onNamedPair(this);
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only one-character input is XORed with 0x7d; all other lengths pass through unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x7d);
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeStrings(char[] chars) {
        char[] c = chars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            // The keys are written in decimal here; for example, index 8 gives 8 % 5 = 3, so the
            // key is 57.
            c[i] = (char) (c[i] ^
                ((i % 5 == 0) ? 29 :
                 ((i % 5 == 1) ? 87 :
                  ((i % 5 == 2) ? 98 :
                   ((i % 5 == 3) ? 57 : 125)))));
        }
        return new String(c).intern();
    }
}
