/*
 * Parameterless protocol command. Its name comes from the strings table, and it is delivered to
 * handlers through ResultListener2.onResult.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

/**
 * Protocol command
 */

public final class SimpleCommand extends Command {
    /**
     * Built once per class load and shared by every instance.
     */
    private static final String name = decodeString(toXorChars(""));

    public SimpleCommand(ClientSessionContext ctx) {
        super(ctx);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        // Always empty, since this command carries no arguments.
        return "";
    }

    @Override
	protected void accept(EventHandler eventHandler) {
		((ResultListener2) eventHandler).onResult(this);
	}

    /**
     * Only a one-character input is modified, by XOR with a fixed key.
     */
    private static char[] toXorChars(String plain) {
        char[] chars = plain.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }
    /**
     * Per-character XOR with a key chosen by the index modulo 5, applied in place; the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        char[] c = chars;
        for (int i = 0, len = c.length; i < len; ++i) {
            c[i] ^= (1 == i % 5 ? 0x31 : 2 == i % 5 ? 0x24 : 3 == i % 5 ? 0x2e :
                        4 == i % 5 ? 0x28 : 0 == i % 5 ? 0x36 : 0x28);
        }
        return new String(c).intern();
    }
}
