/*
 * Web request message for deleting the stored public key of an account. It wraps the request and
 * response contexts through AccountMsg. Its name comes from a static string built once at class
 * load, and accept hands the message to a DeleteKeyMessage$Handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteKeyMessage extends AccountMsg {

    /**
     * Built once in the static block below and returned by getName for every instance.
     */
    private static final String messageName;
    
	static {
		messageName = decodeString(encodeChars(""));
	}

    public DeleteKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * Double dispatch: the handler is cast to DeleteKeyMessage$Handler and given this message, so
     * a handler of any other type throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((DeleteKeyMessage$Handler) handler).handle(this);
    }
    
    private static char[] encodeChars(String in) {
		char[] chars = in.toCharArray();
		// Only a one-character input is changed here, with the same key that decodeString applies
		// at index 4; longer inputs pass through as they are.
		if (chars.length == 1)
			chars[0] ^= 100;
		return chars;
	}

	// Decodes an obfuscated string constant with a five-byte XOR key.
	private static String decodeString(char[] encoded) {
		int length = encoded.length;
		// Each character is XORed with a key picked by its index mod 5, so the key repeats every
		// five characters; index 7, for example, uses the index-2 key, 7.
		for (int i = 0; length > i; ++i) {
			int mod = i % 5;
			int c = encoded[i];
			switch (mod) {
			case 0:
				encoded[i] = (char) (c ^ 63);
				break;

			case 1:
				encoded[i] = (char) (c ^ 41);
				break;

			case 2:
				encoded[i] = (char) (c ^ 7);
				break;

			case 3:
				encoded[i] = (char) (c ^ 47);
				break;

			default:
				encoded[i] = (char) (c ^ 100);
				break;
			}
		}
		// intern returns the pooled instance, so equal decoded constants share one String object.
		return new String(encoded).intern();
	}
}
