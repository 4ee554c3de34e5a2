/*
 * Web request message for generating a key pair. Its getters read the key type, key length,
 * key-file type, file passwords and challenge as named parameters of the request context.
 * Parameter names and the message name are static strings built once at class load. accept passes
 * the message to a GenerateKeyMessage$Handler.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.mft.transport.web.accounts.AccountMsg;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class GenerateKeyMessage extends AccountMsg {

    private static final String PARAM_FILE_CONFIRM_PASSWORD;
    private static final String PARAM_KEY_LENGTH;
    private static final String PARAM_KEY_TYPE;
    private static final String PARAM_FILE_PASSWORD;
    private static final String PARAM_FILE_TYPE;
	private static final String PARAM_CHALLENGE = "";
	/**
	 * Static and shared by all instances; ManageKeystoreHandler reads and writes it.
	 */
	public static int hitCount;

	static {
		// Runs once at class initialization, before any instance exists, so every getter sees
		// decoded parameter names.
		PARAM_FILE_CONFIRM_PASSWORD = decodeString(encodeChars(""));
		PARAM_KEY_LENGTH = decodeString(encodeChars(""));
		PARAM_KEY_TYPE = decodeString(encodeChars(""));
		PARAM_FILE_PASSWORD = decodeString(encodeChars(""));
		PARAM_FILE_TYPE = decodeString(encodeChars(""));
	}

	private static final String messageName;
    
	static {
		messageName = decodeString(encodeChars(""));
	}

    public GenerateKeyMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return messageName;
    }

    /**
     * Returns the raw parameter, or null when it is absent.
     */
    public String getType() {
        return requestContext.getParameter(PARAM_KEY_TYPE);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the parameter is missing or not a decimal
     * integer, for example "2k".
     */
    public int getLength() {
        return Integer.parseInt(requestContext.getParameter(PARAM_KEY_LENGTH));
    }

    public String getFileType() {
        return requestContext.getParameter(PARAM_FILE_TYPE);
    }

    /**
     * Never returns null: an absent parameter gives an empty array. toCharArray makes a new array
     * on each call, so the caller may clear it without touching the request.
     */
    public char[] getFilePassword() {
        String parameter = requestContext.getParameter(PARAM_FILE_PASSWORD);
        return parameter != null ? parameter.toCharArray() : new char[0];
    }

    /**
     * Same rules as getFilePassword: empty array when absent, new array on each call.
     */
    public char[] getFileConfirmPassword() {
        String parameter = requestContext.getParameter(PARAM_FILE_CONFIRM_PASSWORD);
        return parameter != null ? parameter.toCharArray() : new char[0];
    }

    public String getChallenge() {
        return requestContext.getParameter(PARAM_CHALLENGE);
    }

    /**
     * Casts the handler to GenerateKeyMessage$Handler, so a handler of any other type throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GenerateKeyMessage$Handler) handler).handle(this);
    }
    
    private static char[] encodeChars(String in) {
		char[] chars = in.toCharArray();
		// Only a one-character input is changed here; longer inputs pass through unchanged.
		if (chars.length == 1)
			chars[0] ^= 113;
		return chars;
	}

	// Decodes an obfuscated string constant with a five-byte XOR key.
	private static String decodeString(char[] encoded) {
		int length = encoded.length;
		// Key for each character is chosen by index mod 5 (73, 1, 119, 48, 113), so index 6 uses 1
		// again.
		for (int i = 0; length > i; ++i) {
			int mod = i % 5;
			int c = encoded[i];
			switch (mod) {
			case 0:
				encoded[i] = (char) (c ^ 73);
				break;

			case 1:
				encoded[i] = (char) (c ^ 1);
				break;

			case 2:
				encoded[i] = (char) (c ^ 119);
				break;

			case 3:
				encoded[i] = (char) (c ^ 48);
				break;

			default:
				encoded[i] = (char) (c ^ 113);
				break;
			}
		}
		return new String(encoded).intern();
	}
}
