/*
 * Web request message for downloading a generated private key file. The request carries a hash
 * parameter, which the handler compares with the hash of the key data kept in the session. The
 * message name is a static string built once at class load, and accept passes the message to a
 * GetPrivateKeyMessage$Handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class GetPrivateKeyMessage extends AccountMsg {

    /**
     * Parameter name read by getHash.
     */
    private static final String PARAM_HASH = "";

	private static final String messageName;
    
	static {
		messageName = decodeString(encodeChars(""));
	}

    public GetPrivateKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * Returns null when the parameter is absent; the handler's equals check then fails and a 404
     * is sent.
     */
    public String getHash() {
        return requestContext.getParameter(PARAM_HASH);
    }

    /**
     * Casts the handler to GetPrivateKeyMessage$Handler, so a handler of any other type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetPrivateKeyMessage$Handler) handler).handle(this);
    }

    private static char[] encodeChars(String in) {
		char[] chars = in.toCharArray();
		// Only a one-character input is changed here; longer inputs pass through unchanged.
		if (chars.length == 1)
			chars[0] ^= 101;
		return chars;
	}

	// Decodes an obfuscated string constant with a five-byte XOR key.
	private static String decodeString(char[] encoded) {
		int length = encoded.length;
		// Keys repeat every five characters (109, 80, 49, 90, 101), chosen by index mod 5.
		for (int i = 0; length > i; ++i) {
			int mod = i % 5;
			int c = encoded[i];
			switch (mod) {
			case 0:
				encoded[i] = (char) (c ^ 109);
				break;

			case 1:
				encoded[i] = (char) (c ^ 80);
				break;

			case 2:
				encoded[i] = (char) (c ^ 49);
				break;

			case 3:
				encoded[i] = (char) (c ^ 90);
				break;

			default:
				encoded[i] = (char) (c ^ 101);
				break;
			}
		}
		return new String(encoded).intern();
	}
}
