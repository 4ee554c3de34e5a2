/*
 * Wraps a folder path for a session as a Command and passes it only to ReplyEventVisitor handlers
 * through accept. getName and getParametersString draw on a two-entry table. The table is built at
 * class load by XOR-masking each literal with a five-step repeating mask, after an extra
 * single-character XOR for one-character literals.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DirectoryEvent extends Command {

    private final String folder;

    public DirectoryEvent(ClientSessionContext context, String folder) {
        super(context);
        // Validation runs before the field is set, so a folder that Assert.isValidString rejects
        // never produces an event.
        Assert.isValidString(folder);
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The folder follows strings[0] directly; no separator is added here.
        return strings[0] + folder;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReplyEventVisitor)handler).visit(this);
    }

    private static final String[] strings;
    static {
        String[] xor = new String[2];
		// getParametersString reads entry 0 and getName reads entry 1.
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		// Only literals of length one take this extra XOR; the others go straight to the mask
		// pass.
		if(chars.length == 1){
			chars[0] = (char)(chars[0] ^ 0x29);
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
			// For example, a seven-character literal uses mask indices 0,1,2,3,4,0,1.
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		// Any value outside 0 to 3 gets the default, which here is the same as index 4 would get.
		switch (v0) {
			case 0:
				return 41;
			case 1:
				return 67;
			case 2:
				return 28;
			case 3:
				return 63;
			default:
				return 41;
		}
	}
}
