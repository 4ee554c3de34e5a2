/*
 * Carries a byte array for a session as a LimitedRequest. Text passed in is turned into bytes by
 * StringTools.encode with strings[0], and getText reverses this through StringTools.decode with
 * the same argument, so text round-trips. accept casts the handler to ProgressEventHandler2, so
 * other handler types fail there. getName and getParametersString take their labels from the
 * strings table, which is filled once when the class loads by XOR-masking each literal.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Text data event.
 *
 */
public final class DataEvent5 extends LimitedRequest {

    private final byte[] data;

    public DataEvent5(ClientSessionContext context, byte[] data) {
        super(context);
        // Null data is rejected before assignment, so getData and getText never see null. The
        // array is stored as given, so changes the caller makes later show through.
        Assert.notNull(data);
        this.data = data;
    }

    public DataEvent5(ClientSessionContext context, String text) {
        // Delegating to the byte constructor keeps the null check and the storage in one place.
        this(context, StringTools.encode(text, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The text is strings[3], the inherited position, strings[2] and then the decoded text.
        // getText runs again on every call.
        return strings[3] + position + strings[2] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ProgressEventHandler2)handler).handle(this);
    }

    private static final String[] strings;
    static {
        // Indices matter because getName, getParametersString and the encode and decode calls pick
        // their entries by position.
        String[] xor = new String[4];
		xor[0] = xorDecode(toCharsForXor(""));
		xor[1] = xorDecode(toCharsForXor(""));
		xor[2] = xorDecode(toCharsForXor(""));
		xor[3] = xorDecode(toCharsForXor(""));
		strings = xor;
    }

	private static char[] toCharsForXor(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1){
			// A one-character literal gets this extra XOR before the common mask pass. Empty and
			// longer literals skip it.
			chars[0] = (char)(chars[0] ^ 0x3f);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string literal
	private static String xorDecode(char[] chars) {
		// The mask index starts at 0, so each character's mask depends only on its position.
		// Interning lets equal results share one instance.
		applyMask(chars, 0, chars.length, 0);
		return new String(chars).intern();
	}

	private static void applyMask(char[] chars, int start, int end, int i) {
		// The mask index rises with each character and wraps every five; for example, the sixth
		// character (i = 5) uses mask index 0 again. An empty array leaves the loop at once.
		for (int index = start; index < end; index++) {
			chars[index] = (char)(chars[index] ^
				getMask(i % 5)
			);
			i++;
		}
	}

	private static int getMask(int v0) {
		// Indices 0 to 3 each have their own value. 4, and any other input, falls to the default.
		switch (v0) {
			case 0:
				return 45;
			case 1:
				return 65;
			case 2:
				return 12;
			case 3:
				return 52;
			default:
				return 63;
		}
	}
}
