/*
 * Base for web messages about one account, exposing login, email, username, password and phone
 * fields read from request parameters under fixed names. The owning Domain is found two enclosing
 * contexts above the message's context. getParametersString joins a fixed prefix with the login.
 * Parameter names are built once at class load by the same XOR-based decodeString scheme used
 * elsewhere, with this class's own keys.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

public abstract class AccountMsg extends WebMsg {

    /**
     * Request parameter names shared by the getters here and visible to subclasses.
     */
    protected static final String PARAM_LOGIN = decodeString(encodeChars(""));
    protected static final String PARAM_EMAIL = decodeString(encodeChars(""));
    protected static final String PARAM_USERNAME = decodeString(encodeChars(""));
    protected static final String PARAM_PASSWORD = decodeString(encodeChars(""));
    protected static final String PARAM_COUNTY_CODE = decodeString(encodeChars(""));
    protected static final String PARAM_PHONE_NUMBER = decodeString(encodeChars(""));
    protected static final String PARAM_PHONE_EXTENSION = decodeString(encodeChars(""));
    /**
     * Static flag read by AccountMessageHandler's monitor and quota loops.
     */
    public static boolean loopBreak;
    private static final String parametersPrefix = decodeString(encodeChars(""));

    protected AccountMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        // String concatenation turns an absent login into the text "null" after the prefix.
        return parametersPrefix + getLogin();
    }

    public Domain getDomain() {
        // Walks two levels up the context chain; a context there that is not a Domain causes a
        // ClassCastException.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getLogin() {
        return requestContext.getParameter(PARAM_LOGIN);
    }

    public String getEmail() {
        return requestContext.getParameter(PARAM_EMAIL);
    }

    public String getUsername() {
        return requestContext.getParameter(PARAM_USERNAME);
    }

    public String getPassword() {
        return requestContext.getParameter(PARAM_PASSWORD);
    }
    
    public String getCountryCode() {
        return requestContext.getParameter(PARAM_COUNTY_CODE);
    }

    public String getPhoneNumber() {
        return requestContext.getParameter(PARAM_PHONE_NUMBER);
    }

    public String getPhoneExtension() {
        return requestContext.getParameter(PARAM_PHONE_EXTENSION);
    }

	/**
	 * Only a one-character string is altered, by XOR with a fixed character.
	 */
	private static char[] encodeChars(String s) {
		char[] c = s.toCharArray();
		if (c.length == 1) {
			c[0] = (char) (c[0] ^ (char) 'R');
		}
		return c;
	}
	
	/**
	 * Each character is XORed in place with a key selected by index modulo 5, then the string is
	 * interned.
	 */
	private static String decodeString(char[] ac) {
		int i = 0, j = ac.length;
		char[] c = ac;
		for (;j > i; i++) {
			c[i] = (char) (c[i] ^ caze(i, 12, 91, 62, 76, 82));
		}
		return new String(c).intern();
	}
	
	/**
	 * Remainders 0 to 3 select the first four keys; remainder 4 selects defaultCase.
	 */
	private static int caze(int caseBase, int case0, int case1, int case2, int case3, int defaultCase) {
		int ret;
		switch (caseBase % 5) {
			case 0:
				ret = case0;
				break;
			case 1:
				ret = case1;
				break;
			case 2:
				ret = case2;
				break;
			case 3:
				ret = case3;
				break;
			default:
				ret = defaultCase;
		}
		return ret;
	}
}
