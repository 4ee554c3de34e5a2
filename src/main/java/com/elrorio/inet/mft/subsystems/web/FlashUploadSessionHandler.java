/*
 * Lets a client carry its session id in the request path instead of a cookie. For top-level
 * requests whose URI starts with the configured url and whose method matches METHOD, handle pulls
 * an id from the last path segment and installs it on the base Jetty request as the requested
 * session id. Every request, matched or not, is then passed to the wrapped handler. setUrl must be
 * called before the first request, because startsWith throws NullPointerException on a null
 * prefix.
 */
package com.elrorio.inet.mft.subsystems.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.servlet.SessionHandler;

public class FlashUploadSessionHandler extends SessionHandler {

    /**
     * Built once at class load by running the literal through both helpers at the bottom of this
     * class.
     */
    private static final String METHOD = decodeString(stringToChars(""));
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void handle(String target, HttpServletRequest request, HttpServletResponse response, int dispatch)
            throws IOException, ServletException {

        if (dispatch == Handler.REQUEST &&
            request.getRequestURI().startsWith(getUrl()) &&
            request.getMethod().equalsIgnoreCase(METHOD)) {

            // Jetty may hand over a wrapped request; the connection's own Request is the object
            // whose session fields the session manager reads.
            Request baseRequest = (request instanceof Request) ? (Request) request : HttpConnection.getCurrentConnection().getRequest();
            baseRequest.setRequestedSessionId(getSessionId(request));
            // Marks the id as coming from the URL, so the session lookup uses it even though no
            // session cookie was sent.
            baseRequest.setRequestedSessionIdFromCookie(false);
        }

        // Reached for every request, whether or not a session id was injected above.
        getHandler().handle(target, request, response, dispatch);
    }

    /**
     * Returns null when the final path segment lacks the session parameter prefix or holds nothing
     * after it, leaving the request with no requested id.
     */
    private String getSessionId(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String param = getSessionManager().getSessionURL() + "";
        String id = uri.substring(uri.lastIndexOf("") + 1);

        String sessionId = null;
        if (id.startsWith(param)) {
            sessionId = id.substring(param.length());
            if (sessionId.length() == 0) {
                sessionId = null;
            }
        }

        return sessionId;
    }

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR before the per-position pass.
        if (chars.length == 1) chars[0] ^= 81;
        return chars;
    }

    private static String decodeString(char[] src) {
        for (int i = 0, l = src.length; l > i; i++) {
            char c = src[i];
            // The key cycles through five values by index position, so position 5 reuses the key
            // of position 0.
            char key = (char) (i % 5 == 0 ? '[' : i % 5 == 1 ? 'n' : i % 5 == 2 ? '?' : i % 5 == 3 ? ')' : 81);
            src[i] = (char) (c ^ key);
        }
        return new String(src).intern();
    }
}
