/*
 * Command that carries a non-negative int value. Its name, its assertion message and its parameter
 * prefix come from strings decoded at class load. accept casts the handler to
 * IntParameterListener, so any other handler type throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class IntParameter extends Command {
    private final int value;
    /**
     * Index 0 is the name, index 1 the assertion message prefix, and index 2 the parameter prefix.
     */
    private static final String[] strings = {fromXorChars(toCharKey("")), fromXorChars(toCharKey("")), fromXorChars(toCharKey(""))};

    public IntParameter(ClientSessionContext session, int value) {
        super(session);
        // Rejects negative values. The message is concatenated on every construction, even for
        // valid values.
        Assert.greaterOrEqual(value, 0L, strings[1] + value);
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // For example, value 5 gives strings[2] followed by "5".
        return strings[2] + value;
    }

    protected void accept(EventHandler listener) {
        ((IntParameterListener)listener).onEvent(this);
    }

    private static char[] toCharKey(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 55;
        }
        return chars;
    }

    /**
     * XORs each char with a key cycled by index modulo 5 and interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= (char) 41;
                    break;
                case 1:
                    chars[i] ^= (char) 123;
                    break;
                case 2:
                    chars[i] ^= (char) 14;
                    break;
                case 3:
                    chars[i] ^= (char) 70;
                    break;
                default:
                    chars[i] ^= (char) 55;
            }
        }
        return new String(chars).intern();
    }
}
