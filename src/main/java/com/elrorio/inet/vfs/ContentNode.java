/*
 * Permission request that carries a file, its account and a byte length, which must be zero or
 * more. fire() first runs iterateHandlers and only then assertNotDenied, so every handler it
 * reaches can act before the denial check throws PermissionException. accept casts each handler it
 * is given to ContentEventHandler and passes this request to handle.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ContentNode extends FileRequest {

	private final long length;
	/**
	 * Assertion text for the length check, built once when the class loads.
	 */
	private static final String strings = xorDecode(xorChars(""));

	public ContentNode(EventContext context, Account account, VirtualFile file, long length) {
		super(context, account, file);
		// Zero passes; a negative length fails the assertion.
		Assert.greaterOrEqual(length, 0L, strings);
		this.length = length;
	}
	
	public ContentNode fire() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }
	
	public long getLength() {
		return length;
	}
	
	protected void accept(EventHandler handler) {
		((ContentEventHandler)handler).handle(this);
	}

	private static char[] xorChars(String s) {
		char chars[] = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 93);
		}

		return chars;
	}

	// XOR-decodes an obfuscated string constant
	private static String xorDecode(char s[]) {
		int i = 0;
		// Each char is XORed in place with one of five fixed values, chosen by its index modulo 5,
		// so the pattern repeats every five chars; the array is overwritten and the interned
		// result is returned.
		for (int j = s.length; j > i; i++) {
			switch (i % 5) {
			case 0:
				s[i] = (char)(s[i] ^ 122);
				break;

			case 1:
				s[i] = (char)(s[i] ^ 81);
				break;

			case 2:
				s[i] = (char)(s[i] ^ 71);
				break;

			case 3:
				s[i] = (char)(s[i] ^ 9);
				break;

			default:
				s[i] = (char)(s[i] ^ 93);
				break;
			}
		}

		return new String(s).intern();
	}
}
