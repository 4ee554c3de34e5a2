/*
 * Reports a size for a session as a LimitedRequest and passes itself to ProgressEventHandler4
 * handlers through onProgressEvent. Its name and parameter labels come from a three-entry table
 * built once at class load by XOR-masking each literal.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LengthEvent extends LimitedRequest {

    private final long size;

    public LengthEvent(ClientSessionContext context, long size) {
        super(context);
        // Any long is stored as given, including zero and negative values.
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The pieces are joined in this order: strings[2], position, strings[1], size. For
        // example, position 10 and size 2048 place 10 before 2048 between the labels.
        return strings[2] + position + strings[1] + size;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ProgressEventHandler4)handler).onProgressEvent(this);
    }

    private static final String[] strings;
    static {
        String[] xor = new String[3];
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		xor[2] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// One-character literals get this extra XOR first.
			chars[0] = (char)(chars[0] ^ 0x62);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		// Character k is masked with value k mod 5, so the pattern repeats every five characters.
		for (int index = start; index < end; index++) {
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		switch (v0) {
			case 0:
				return 4;
			case 1:
				return 111;
			case 2:
				return 22;
			case 3:
				return 20;
			default:
				return 98;
		}
	}
}
