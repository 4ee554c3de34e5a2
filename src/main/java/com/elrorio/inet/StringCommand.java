/*
 * A command carrying one string token, which must pass Assert.isValidString at construction. Its
 * parameter text is strings[0] followed by the token. Dispatch calls handleRequest on a
 * RequestEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This class implements a generic request with a string parameter.
 */
public final class StringCommand extends Command {

    
    /**
     * 
     * @param context Session context to route request through.
     */
    public StringCommand(ClientSessionContext context, String token) {
        super(context);
        // The check comes before the assignment, so a rejected token makes the constructor throw
        // and no instance is returned.
        Assert.isValidString(token);
        this.token = token;
    }

    
    /**
     * 
     * @return Command argument.
     */
    public String getToken() {
        return token;
    }

    
    @Override
    public String getName() {
        // Each call returns the same interned instance, built once at class load.
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The token is appended exactly as stored, with nothing escaped or trimmed.
        return strings[0] + token;
    }

    /**
     * The handler is cast without a check, so any handler that is not a RequestEventHandler raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((RequestEventHandler)handler).handleRequest(this);
    }


    private final String token;

    private static final String[] strings = {
        decryptString(toCharKey("")),
        decryptString(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] chars = s.toCharArray();
        // A single-char input gets 121 here and then 117 at index 0.
        if (chars.length == 1) chars[0] ^= 121;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // Each char is XOR-ed with the mask for its index modulo 5; for example, index 1 uses 78.
        // The result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0: mask = 117; break;
                case 1: mask = 78; break;
                case 2: mask = 73; break;
                case 3: mask = 32; break;
                case 4: mask = 121; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
