/*
 * Carries one text value and delivers itself to a handler's onMessage callback, skipping a null
 * handler; toString places a decoded prefix before the value.
 */
package com.elrorio;

public class MessageEvent extends BaseFileEvent {
    private String value;

    public MessageEvent(Object who, String value) {
        super(who);
        this.value = value;
    }

    public void dispatch(EventHandler2 sink) {
        if (sink != null) sink.onMessage(this);
    }

    public String getValue() {
        return value;
    }

	public String toString() {
		// String concatenation turns a null value into the text "null" after the prefix.
		return strings + value;
	}

	/**
	 * Decoded once during class initialization, which finishes before any instance exists, so
	 * toString always sees it set.
	 */
	private final static String strings = decode(xorChars(""));

	static private char[] xorChars(String text) {
		char[] cs = text.toCharArray();
		if (cs.length == 1) cs[0] ^= '&';
		return cs;
	}

	static private String decode(char[] cs) {
		char[] cs2 = cs;
		int length;
		for (int n = 0; (length = cs2.length) > n; ++n) {
			cs2[n] ^= (n % 5 == 0 ? 39 : (n % 5 == 1 ? 52 : (n % 5 == 2 ? 21 : (n % 5 == 3 ? 102 : 38))));
		}
		return new String(cs2).intern();
	}
}
