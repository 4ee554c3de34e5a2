/*
 * Wraps one servlet request and response as an event for WebRequest.Handler objects and reads
 * login form values from it. fire runs iterateHandlers, then assertHandled, and returns the same
 * object. Domain and password come first from request parameters and fall back to the AuthToken
 * from the RequestContext, while the UI check falls back to a UiToken in the HTTP session.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebRequest extends AbstractEvent {

    private static final String HTTP_SCHEME = xorDecode(toXorChars(""));

    private static final String UI_VALUE_APPLET = xorDecode(toXorChars(""));
    private static final String PASSWORD_PARAM = xorDecode(toXorChars(""));
    private static final String DOMAIN_PARAM = xorDecode(toXorChars(""));
    private static final String CONTINUE_PARAM = xorDecode(toXorChars(""));
    private static final String UI_PARAM = xorDecode(toXorChars(""));
    private static final String LOGIN_PARAM = xorDecode(toXorChars(""));

    private final HttpServletRequest request;
    private final RequestContext requestContext;
    private final HttpServletResponse response;
    private final ResponseContext responseContext;

    /**
     * Both contexts are built here once, after each argument passes Assert.notNull, so every
     * handler sees the same RequestContext and ResponseContext instances.
     */
    public WebRequest(EventContext eventContext, HttpServletRequest request, HttpServletResponse response) {
        super(eventContext);

        Assert.notNull(request);
        this.request = request;
        this.requestContext = new RequestContext(this.request);

        Assert.notNull(response);
        this.response = response;
        this.responseContext = new ResponseContext(this.response);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    /**
     * A domain parameter wins over the session's token; with neither a parameter nor a token the
     * result is null.
     */
    public String getDomain() {
        String domainParameter = requestContext.getParameter(DOMAIN_PARAM);
        if(domainParameter != null)
            return domainParameter;

        AuthToken authToken = requestContext.getAuthentication();
        return authToken != null ? authToken.getDomain() : null;
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    /**
     * With no password parameter, the token's password is returned only when its domain and
     * username equal getDomain and getLogin, otherwise the empty string; since getDomain falls
     * back to the token's domain, without a domain parameter only the login has to match.
     */
    public String getPassword() {
        String password = requestContext.getParameter(PASSWORD_PARAM);
        if(password != null)
            return password;

        // a switch of interface signs the session's own user in again with the password it holds
        AuthToken authToken = requestContext.getAuthentication();
        return authToken != null && authToken.getDomain().equals(getDomain()) && authToken.getUsername().equals(getLogin())
            ? authToken.getPassword() : "";
    }

    public String getContinuePath() {
        return requestContext.getParameter(CONTINUE_PARAM);
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * Any UI parameter decides alone, so a value other than UI_VALUE_APPLET gives false without
     * looking at the session; only when the parameter is absent is the UiToken read, and
     * getSession() creates a session if the request has none.
     */
    public boolean isAppletUi() {
        String uiParam = getUiType();
        if(uiParam != null)
            return UI_VALUE_APPLET.equals(uiParam);

        UiToken uiToken = (UiToken)request.getSession().getAttribute(UiToken.class.getName());
        return uiToken != null && uiToken.isAppletUi();
    }

    public boolean isHttpScheme() {
        return HTTP_SCHEME.equalsIgnoreCase(request.getScheme());
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    /**
     * assertHandled runs only after all handlers have run; returning this lets a caller chain
     * straight to getResponseResult.
     */
    public WebRequest fire() throws Exception {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler registered for this event must implement WebRequest.Handler, or the cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    // Strings are stored XOR-masked in the class file and unmasked on class load.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x60;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys picked by its index modulo 5, and the result is
     * interned so equal constants share one instance.
     */
    private static String xorDecode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(WebRequest request);
    }
}
