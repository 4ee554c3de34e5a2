/*
 * Carries one argument string for a session as a Command, taken directly or from a ChannelStatus's
 * toString. It passes itself only to ProgressListener3 handlers through onNotify. Its name and
 * parameter label come from a two-entry table built at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class NameEvent extends Command {

    private final String argument;

    public NameEvent(ClientSessionContext context, ChannelStatus status) {
        // A null status throws here, because toString is called on it.
        this(context, status.toString());
    }

    public NameEvent(ClientSessionContext context, String argument) {
        super(context);
        // The argument is not checked, so a null argument is stored and appears as "null" in
        // getParametersString.
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The argument follows the label with no separator added here.
        return strings[1] + argument;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ProgressListener3) handler).onNotify(this);
    }

    private static final String[] strings;
    static {
        String[] xor = new String[2];
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// The extra XOR applies only to one-character literals.
			chars[0] = (char)(chars[0] ^ 0x5e);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		for (int index = start; index < end; index++) {
			// The mask index moves with the character position and wraps at five.
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 127;
			case 1:
				return 113;
			case 2:
				return 109;
			case 3:
				return 36;
			default:
				return 94;
		}
	}
}
