/*
 * Command event without an argument. Its name is a constant built once at class load, its
 * parameter text is empty, and accept passes it to a NoArgumentEventHandler's onStatusPacket.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class NoArgumentEvent  extends Command {

    private static final String eventName = decodeString(decodeChars(""));

    /**
     * Creates a new event without arguments.
     *
     * @param session the session context of the event.
     */
    public NoArgumentEvent(ClientSessionContext session) {
        super(session);
    }

    @Override
    public String getName() {
        return eventName;
    }

    @Override
    public String getParametersString() {
        // Empty because the event holds nothing beyond its session.
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((NoArgumentEventHandler) eventHandler).onStatusPacket(this);
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] s) {
        for (int i = 0, max = s.length; i < max; i++) {
            // XORs each char with one of five keys chosen by its index mod 5, then interns the
            // result.
            s[i] ^= (i % 5) == 0 ? 125 : (i % 5) == 1 ? 112 : (i % 5) == 2 ? 49 : (i % 5) == 3 ? 125 : 90;
        }
        return new String(s).intern();
    }

    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        // A single-char input is XORed with one fixed key; any other length is returned as is.
        if (cs.length == 1) {
            cs[0] ^= 0x5A;
        }
        return cs;
    }
}
