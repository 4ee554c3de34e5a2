/*
 * Defines a command with no parameters whose name is fixed once when the class loads, and which is
 * delivered to handlers through handleStatus.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Command that has no parameters.
 */
public final class NoArgCommand extends Command {

    private static final char xorKeys[] = {(char)79,(char)102,(char)111,(char)103,(char)24};
    private static final String name = xorDecode(toXorChars(""));

    /**
     * @param context the enclosing context
     */
    public NoArgCommand(ClientSessionContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The handler must be a StatusHandler; any other type fails the cast with a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StatusHandler)handler).handleStatus(this);
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 24;
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++) {
            final char c = chars[i];
            chars[i] = (char)(c ^ xorKeys[i%xorKeys.length]);
        }//for
        return new String(chars).intern();
    }


}
