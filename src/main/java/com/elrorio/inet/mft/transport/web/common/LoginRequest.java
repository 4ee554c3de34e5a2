/*
 * Wraps a WebRequest for the login step. It builds request and response contexts once, then
 * exposes the login fields (domain, login, password, UI type, URL) by reading named parameters
 * from the request context. The parameter names are set once in the static block through the
 * class's XOR routine.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest {
    private final RequestContext requestContext;
    private final ResponseContext responseContext;

    /**
     * Request parameter names, assigned in the static initializer below.
     */
    private static final String DOMAIN_PARAM;
    private static final String LOGIN_PARAM;
    private static final String PASSWORD_PARAM;
    private static final String UI_PARAM;
    private static final String APPLET_UI;
    private static final String URL_PARAM;

    static {
        URL_PARAM = decodeString(encodeChars(""));
        LOGIN_PARAM = decodeString(encodeChars(""));
        DOMAIN_PARAM = decodeString(encodeChars(""));
        APPLET_UI = decodeString(encodeChars(""));
        PASSWORD_PARAM = decodeString(encodeChars(""));
        UI_PARAM = decodeString(encodeChars(""));
    }

    /**
     * XORs each char with get(i % 5), so the keys repeat every five positions, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        String s;
        int charCount = chars.length;
        for (int i = 0; i < charCount; i++) {
            char c = (char) (chars[i] ^ get(i % 5));
            chars[i] = c;
        }
        s = new String(chars).intern();
        return s;
    }

    private static int get(int index) {
        switch (index) {
            case 0:
                return 41;
            case 1:
                return 121;
            case 2:
                return 11;
            case 3:
                return 106;
            case 4:
                return 85;
        }
        return 85;
    }

    /**
     * Prepares the array for decodeString; only a one-character input is changed here.
     */
    private static char[] encodeChars(String string) {
        char[] chars = string.toCharArray();

        // Strings shorter than two characters get an extra XOR on the first character
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char) (chars[index] ^ 'U');
        }
        return chars;
    }

    /**
     * Both contexts are built eagerly from the wrapped request and response, and every getter
     * reads through them afterwards.
     */
    public LoginRequest(WebRequest request) {
        this.requestContext = new RequestContext(request.getRequest());
        this.responseContext = new ResponseContext(request.getResponse());
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    public String getDomain() {
        return requestContext.getParameter(DOMAIN_PARAM);
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    /**
     * A missing password becomes an empty string, so this never returns null. The other parameter
     * getters return whatever getParameter returns.
     */
    public String getPassword() {
        String password = requestContext.getParameter(PASSWORD_PARAM);
        return password != null ? password : "";
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * Calling equals on the constant keeps this null-safe: with no UI parameter it returns false.
     */
    public boolean isAppletUi() {
        return APPLET_UI.equals(getUiType());
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

}
