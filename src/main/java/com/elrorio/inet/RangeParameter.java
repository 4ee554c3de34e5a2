/*
 * Command that carries a text plus optional min and max bounds. Five strings are decoded at class
 * load: index 0 is the assertion message, indexes 1 to 3 are the separators in the parameter
 * string, and index 4 is the name. accept casts the handler to RangeParameterListener.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeParameter extends Command {
    private final String text;
    private final Long min;
    private final Long max;
    private static final String[] strings = {fromXorChars(toCharKey("")), fromXorChars(toCharKey("")), fromXorChars(toCharKey("")), fromXorChars(toCharKey("")), fromXorChars(toCharKey(""))};

    public RangeParameter(ClientSessionContext session, String text, Long min, Long max) {
        super(session);
        // The text must pass isValidString before any bound is checked.
        Assert.isValidString(text);
        this.text = text;
        if(min != null) {
            // min is checked against max, so min 5 with max 3 fails.
            Assert.inRangeInclusive(min, 0L, max, strings[0]);
        }
        if(max != null) {
            // A given max must be non-negative.
            Assert.greaterOrEqual(max, 0L, strings[0]);
        }
        this.min = min;
        this.max = max;
    }

    public String getText() {
        return text;
    }

    public Long getMin() {
        return min;
    }

    public Long getMax() {
        return max;
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        // A null bound prints as "null". For example, text "a", min null and max 10 give
        // strings[3] + "a" + strings[2] + "null" + strings[1] + "10".
        return strings[3] + text + strings[2] + min + strings[1] + max;
    }

    protected void accept(EventHandler listener) {
        ((RangeParameterListener)listener).onEvent(this);
    }

    private static char[] toCharKey(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 81;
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
                    chars[i] ^= (char) 22;
                    break;
                case 1:
                    chars[i] ^= (char) 102;
                    break;
                case 2:
                    chars[i] ^= (char) 78;
                    break;
                case 3:
                    chars[i] ^= (char) 68;
                    break;
                default:
                    chars[i] ^= (char) 81;
            }
        }
        return new String(chars).intern();
    }
}
