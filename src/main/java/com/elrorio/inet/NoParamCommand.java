/*
 * Defines a command with no arguments. Its name is a single string built at class load and its
 * parameter text is empty. Dispatch calls onFeatures on a NoParamCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

/**
 * This class implements a generic command with no parameters.
 */
public final class NoParamCommand extends Command {
    
    /**
     * @param context Context to send request through.
     */
    public NoParamCommand(ClientSessionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return strings;
    }

    @Override
    public String getParametersString() {
        // Returns an empty string, never null.
        return "";
    }

    /**
     * The handler is cast without a check, so any handler that is not a NoParamCommandHandler
     * raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NoParamCommandHandler) handler).onFeatures(this);
    }


    /**
     * This value is computed once at class load, and getName returns this same interned instance
     * every time.
     */
    private static final String strings = decryptString(toCharKey(""));

    private static char[] toCharKey(String s) {
        char[] chars = s.toCharArray();
        // A single-char input gets 29 here and then 100 at index 0.
        if (chars.length == 1) chars[0] ^= 29;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // Each char is XOR-ed with the mask for its index modulo 5; for example, index 2 uses 10.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0: mask = 100; break;
                case 1: mask = 109; break;
                case 2: mask = 10; break;
                case 3: mask = 78; break;
                case 4: mask = 29; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
