/*
 * Command whose name and parameter text are supplied by the caller, and neither may be null.
 * getParametersString puts a prefix decoded at class load before the parameters. accept casts the
 * handler to ResultHandler3 and calls onResult.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameter extends Command {
    private final String name;
    private final String parameters;

    public StringParameter(ClientSessionContext session, String name, String parameters) {
        super(session);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(parameters);
        this.parameters = parameters;
    }

    public String getParameters() {
        return parameters;
    }

    public String getName() {
        return name;
    }

    /**
     * Decoded once at class load and reused by every getParametersString call.
     */
    private static final String prefix = fromXorChars(toCharKey(""));

    public String getParametersString() {
        // For example, parameters "x" give the prefix followed by "x".
        return prefix + parameters;
    }

    /**
     * Any handler that is not a ResultHandler3 throws ClassCastException here.
     */
    protected void accept(EventHandler listener) {
        ((ResultHandler3)listener).onResult(this);
    }

    /**
     * A one-char input is XORed with 32; other lengths pass through unchanged.
     */
    private static char[] toCharKey(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 32;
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
                    chars[i] ^= (char) 8;
                    break;
                case 1:
                    chars[i] ^= (char) 2;
                    break;
                case 2:
                    chars[i] ^= (char) 93;
                    break;
                case 3:
                    chars[i] ^= (char) 21;
                    break;
                default:
                    chars[i] ^= (char) 32;
            }
        }
        return new String(chars).intern();
    }
}
