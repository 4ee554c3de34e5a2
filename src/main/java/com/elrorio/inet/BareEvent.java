/*
 * A command event with no parameters. Its name is a static string built once at class load,
 * getParametersString always returns an empty string, and accept hands the event to a handler that
 * must be a StatusHandler4, or the cast throws ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class BareEvent extends Command {

    public BareEvent(final ClientSessionContext clientSessionContext) {

        super(clientSessionContext);
    }

    @Override
    public String getName() {

        return strings;
    }

    @Override
    public String getParametersString() {

        return "";
    }

    @Override
    protected void accept(final EventHandler handler) {

        ((StatusHandler4) handler).handleStatus(this);
    }

    private static final String strings = decrypt(toXorChars(""));

    private static char[] toXorChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    private static String decrypt(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;
        for (int i = 0; i < i0; i++) {
            // Characters are XOR-ed with a key that cycles 73, 63, 66, 59, 34 by position modulo
            // five.
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 73 : (i % 5 == 1 ? 63 : (i % 5 == 2 ? 66 : (i % 5 == 3 ? 59 : 34)))));
        }
        return new String(c).intern();
    }
}
