package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArgumentEvent extends Command {

    private final String argument;
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Creates a new event with the specified string argument.
     *
     * @param session  the session context of the event.
     * @param argument the string argument of the event.
     */
    public StringArgumentEvent(ClientSessionContext session, String argument) {
        super(session);
        Assert.isValidString(argument);
        this.argument = argument;
    }

    /**
     * Returns the string argument of the event.
     *
     * @return the string argument of the event.
     */
    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + argument;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((SessionEventHandler)eventHandler).handleSession(this);
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] s) {
        for (int i = 0, max = s.length; i < max; i++) {
            s[i] ^= (i % 5) == 0 ? 38 : (i % 5) == 1 ? 49 : (i % 5) == 2 ? 124 : (i % 5) == 3 ? 49 : 56;
        }
        return new String(s).intern();
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x38;
        }
        return cs;
    }
}
