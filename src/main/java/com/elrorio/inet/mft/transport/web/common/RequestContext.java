/*
 * Wraps one servlet request for the web layer and keeps per-user state in the HTTP session. The
 * constructor does two things: it attaches a WebConnection built from the request to the stored
 * client session, and it stores a sort-order token taken from request parameters. Every
 * session-attribute read or write goes through accessors that lock on the HttpSession. Parameter
 * lookups check local overrides before the request. Localized messages come from domain resources,
 * which exist only while both an AuthToken and a UiToken sit in the session.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.SortOrderToken;
import com.elrorio.inet.mft.transport.web.tokens.Token;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestContext {

    private static final String ACTION_PARAM = decodeString(decodeChars(""));
    private static final String PARAM_SORTED_COLUMN_INDEX = decodeString(decodeChars(""));
    private static final String PARAM_SORTED_ASCENDING = decodeString(decodeChars(""));
    private static final String GET_METHOD = decodeString(decodeChars(""));
    private static final String POST_METHOD = decodeString(decodeChars(""));
    private static final String SLASH = "";
    /**
     * Fallback stored by initSortOrder when the column index parameter can't be parsed: column 1,
     * ascending.
     */
    private static final Token DEFAULT_SORT_ORDER = new SortOrderToken(1, true);


    private final HttpServletRequest request;
    private final UrlPathHelper urlPathHelper;
    /**
     * Per-instance overrides, name to String, consulted by getParameter before the request; only
     * setParameter writes it, so the cast on read holds.
     */
    private final Map parameters;
    public static boolean flag;


    /**
     * The fields are assigned first because initSessionConnection and initSortOrder read request
     * and parameters. The override map is still empty here, so the sort order comes from request
     * parameters only.
     */
    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
        this.urlPathHelper = new UrlPathHelper(this.request);
        this.parameters = new HashMap();
        initSessionConnection();
        initSortOrder();
    }


    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * request.getSession() with no argument creates an HTTP session if none exists. Locking on it
     * serializes these accessors across concurrent requests of the same session.
     */
    public Object getHttpSessionAttribute(String name) {
        final HttpSession session = request.getSession();
        synchronized (session) {
            return session.getAttribute(name);
        }
    }

    public void setHttpSessionAttribute(String name, Object value) {
        final HttpSession session = request.getSession();
        synchronized (session) {
            session.setAttribute(name, value);
        }
    }

    public void removeHttpSessionAttribute(String name) {
        final HttpSession session = request.getSession();
        synchronized (session) {
            session.removeAttribute(name);
        }
    }


    /**
     * Keyed by the class's fully qualified name; returns null when nothing has been stored yet.
     */
    public ClientSessionContext getSession() {
        final HttpSession session = request.getSession();
        synchronized (session) {
            return (ClientSessionContext) session.getAttribute(ClientSessionContext.class.getName());
        }
    }

    public void setSession(ClientSessionContext session) {
        Assert.notNull(session);
        setHttpSessionAttribute(
                ClientSessionContext.class.getName(),
                session
        );
    }

    /**
     * Disconnects before removing the attribute, so a later getSession returns null; does nothing
     * when no session is stored.
     */
    public void closeSession() {
        ClientSessionContext session = getSession();
        if (session != null) {
            session.disconnect();
            removeHttpSessionAttribute(ClientSessionContext.class.getName());
        }
    }

    /**
     * Keeps only the first path segment: one leading SLASH prefix is dropped and the text from the
     * next SLASH on is cut. An empty segment falls back to the ACTION_PARAM parameter, or the
     * empty string when that is absent too.
     */
    public String getCommandName() {
        String path = urlPathHelper.lookupPathForRequest();
        if (path.startsWith(SLASH)) {
            path = path.substring(SLASH.length());
        }
        int index = path.indexOf(SLASH);
        if (index != -1) {
            path = path.substring(0, index);
        }
        if (path.length() == 0) {
            String action = getParameter(ACTION_PARAM);
            return action != null ? action : path;
        }
        return path;
    }

    public String getContextPath() {
        return urlPathHelper.getContextPath();
    }


    public String getParameter(String name) {
        Object value = parameters.get(name);
        // An override set through setParameter wins over the request value of the same name.
        return value != null ? (String) value : getRequest().getParameter(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    /**
     * Reads the request directly, so overrides from setParameter are not seen here.
     */
    public String[] getParameters(String name) {
        return getRequest().getParameterValues(name);
    }


    public String getMessage(String id) {
        return getDomainResources().getProperty(id);
    }

    /**
     * The looked-up text is used as a MessageFormat pattern, e.g. "{0} files" with params 3 gives
     * "3 files".
     */
    public String getMessage(String id, Object... params) {
        String message = getMessage(id);
        return new MessageFormat(message).format(params);
    }


    public boolean isGetMethod() {
        return GET_METHOD.equalsIgnoreCase(request.getMethod());
    }

    public boolean isPostMethod() {
        return POST_METHOD.equalsIgnoreCase(request.getMethod());
    }


    /**
     * Returns null unless both tokens are in the session. Otherwise each call fires a new
     * GetDomainResourcesRequest with the authenticated domain, the request locale and the UI kind;
     * nothing is cached here.
     */
    public TaggedProperties getDomainResources() {
        AuthToken authentication = getAuthentication();
        UiToken ui = (UiToken) getHttpSessionAttribute(UiToken.class.getName());
        return authentication == null || ui == null ? null : new GetDomainResourcesRequest(FrontController.EVENT_CONTEXT, authentication.getDomain(), request.getLocale(), ui.isAppletUi())
                .fire()
                .getResources();
    }

    public AuthToken getAuthentication() {
        return (AuthToken) getHttpSessionAttribute(AuthToken.class.getName());
    }

    public void setAuthentication(AuthToken token) {
        setHttpSessionAttribute(AuthToken.class.getName(), token);
    }

    /**
     * The connection gets null streams, so its stream getters throw IOException for sessions
     * attached here.
     */
    private void initSessionConnection() {
        ClientSessionContext session = getSession();
        if (session != null) {
            session.setConnection(new WebConnection(request, null, null));
        }
    }

    private void initSortOrder() {
        Token sort;
        try {
            // String.valueOf turns a missing parameter into "null", which parseInt rejects, so
            // absence also yields the default. With column "2" and no ascending parameter the
            // token is (2, false), because Boolean.valueOf is true only for "true", ignoring case.
            int column = Integer.parseInt(String.valueOf(getParameter(PARAM_SORTED_COLUMN_INDEX)));
            boolean ascending = Boolean.valueOf(String.valueOf(getParameter(PARAM_SORTED_ASCENDING)));
            sort = new SortOrderToken(column, ascending);
        } catch (NumberFormatException e) {
            sort = DEFAULT_SORT_ORDER;
        }
        // Runs on every request, replacing any sort order stored earlier in the session.
        setHttpSessionAttribute(SortOrderToken.class.getName(), sort);
    }


    private static char[] decodeChars(String s) {
        char[] res = s.toCharArray();
        if (res.length == 1) {
            res[0] ^= 57;
        }
        return res;
    }

    /**
     * XORs each character with a key picked by its index modulo 5, then interns the result;
     * decodeChars applies the last key to a single-character input first.
     */
    private static String decodeString(char[] res) {
        for (int i = 0, l = res.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    res[i] ^= 32;
                    break;
                case 1:
                    res[i] ^= 11;
                    break;
                case 2:
                    res[i] ^= 81;
                    break;
                case 3:
                    res[i] ^= 89;
                    break;
                default:
                    res[i] ^= 57;
            }
        }
        return new String(res).intern();
    }
}
