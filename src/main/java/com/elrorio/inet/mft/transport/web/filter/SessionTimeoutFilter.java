/*
 * Marks requests that arrive after their session has expired. When a request names a session ID
 * the container no longer accepts, a cookie set to true is sent back. On a later request that
 * carries the cookie, the cookie is cleared with a zero max age, and a request attribute under
 * EXPIRED_SESSION_REQUEST_KEY is set to true before the chain continues. The flag thus reaches the
 * request that follows the timed-out one.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.util.WebTools;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionTimeoutFilter extends OncePerRequestFilter {

    public static final String EXPIRED_SESSION_REQUEST_KEY = xorDecode(toXorChars(""));
    private static final String COOKIE_NAME = "";
    private static final String COOKIE_PATH = "";

    public void init(FilterConfig config) throws ServletException {
    }

    public void destroy() {
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (isSessionTimedOut(request)) {
            setSessionExpiredCookie(response);
        }
        // Both steps can run on the same request; the cookie read here is the one the client sent,
        // not the one just added to the response.
        if (isExpiredSessionRequest(request)) {
            clearSessionExpiredCookie(response);
            request.setAttribute(EXPIRED_SESSION_REQUEST_KEY, Boolean.TRUE);
        }
        chain.doFilter(request, response);
    }

    private boolean isSessionTimedOut(HttpServletRequest request) {
        // A request with no session ID at all is not counted as timed out, so first visits never
        // get the cookie.
        return (request.getRequestedSessionId() != null && !request.isRequestedSessionIdValid());
    }

    private boolean isExpiredSessionRequest(HttpServletRequest request) {
        Cookie cookie = WebTools.getCookie("", request);
        // Boolean.valueOf gives true only for the text true, in any case, so any other cookie
        // value counts as not expired.
        return cookie != null ? Boolean.valueOf(cookie.getValue()).booleanValue() : false;
    }

    private void setSessionExpiredCookie(HttpServletResponse response) {
        Cookie cookie = new Cookie("", Boolean.TRUE.toString());
        cookie.setPath("");
        response.addCookie(cookie);
    }

    private void clearSessionExpiredCookie(HttpServletResponse response) {
        Cookie cookie = new Cookie("", null);
        cookie.setPath("");
        // A max age of zero tells the browser to delete the cookie; the path is set the same way
        // as when the cookie was set, since the browser matches cookies by name and path.
        cookie.setMaxAge(0);
        response.addCookie(cookie);
    }

    private static char[] toXorChars(String s) {
        char[] ciphertext = s.toCharArray();
        if (ciphertext.length == 1) {
            ciphertext[0] = (char) ('!' ^ ciphertext[0]);
        }
        return ciphertext;
    }

    private static String xorDecode(char[] ciphertext) {
        char[] xored = ciphertext;
        for (int i = 0; i < xored.length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = '{';
                    break;
                case 1:
                    key = 'p';
                    break;
                case 2:
                    key = '`';
                    break;
                case 3:
                    key = 'p';
                    break;
                default:
                    key = '!';
                    break;
            }
            xored[i] = (char) (xored[i] ^ key);
        }
        return new String(xored).intern();
    }
}
