/*
 * Servlet filter that lets a request through only when its path is excluded or its session holds
 * an authentication token. Any other request is sent either to the HTTPS address or to the login
 * page. init reads the login page and exclude list from filter parameters and builds the HTTPS
 * redirection helper from the web application context, so it must run before doFilter. destroy
 * clears the excludes and unbinds the helper.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter implements Filter {

    private static final String LOGIN_PAGE_PARAM = xorToString(xorToChars(""));
    private static final String EXCLUDES_PARAM = xorToString(xorToChars(""));
    private String loginPage;
    private Set<String> excludes;
    private SecurityFilter$HttpRedirection redirection;

    public void init(FilterConfig config) throws ServletException {
        loginPage = config.getInitParameter(LOGIN_PAGE_PARAM);
        // Init fails here when the login-page parameter is absent, since every unauthenticated
        // redirect is built from it.
        Assert.notNull(loginPage);
        excludes = parseExcludes(config.getInitParameter(EXCLUDES_PARAM));
        // Without this the login page itself would be protected, and an unauthenticated user sent
        // there would be redirected to it again endlessly.
        excludes.add(loginPage);
        WebApplicationContext context = WebTools.getWebAppContext(config.getServletContext());
        if (context == null) {
            throw new ServletException(xorToString(xorToChars("")));
        }
        redirection = new SecurityFilter$HttpRedirection(context.getApplicationContext());
    }

    public void destroy() {
        excludes.clear();
        redirection.destroy();
        excludes = null;
        redirection = null;
    }

    public void doFilter(ServletRequest request,
                         ServletResponse response,
                         FilterChain chain) throws ServletException, IOException {
        HttpServletRequest http = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        // Exclusion is checked first, so excluded paths never reach isAuthenticated, whose
        // getSession call creates a session when none exists.
        if (isExcluded(http) || isAuthenticated(http)) {
            chain.doFilter(request, response);
        } else if (needsHttpsRedirection(http))  {
            redirect2Https(http, resp);
        } else {
            resp.sendRedirect(resp.encodeURL(getRedirectURL(http)));
        }
    }

    private Set<String> parseExcludes(String tokens) {
        // Tokens are split on whitespace into a synchronized set; a missing parameter gives an
        // empty set, which init still extends with the login page.
        Set<String> excludes = Collections.synchronizedSet(new HashSet<String>());
        if (tokens != null) {
            StringTokenizer st = new StringTokenizer(tokens);
            while (st.hasMoreTokens()) {
                excludes.add(st.nextToken());
            }
        }
        return excludes;
    }

    private boolean needsHttpsRedirection(HttpServletRequest http) {
        return !http.isSecure() && redirection.redirectHttp();
    }

    private void redirect2Https(HttpServletRequest http, HttpServletResponse response) throws IOException {
        // Only scheme, host and port change: source.getFile keeps the original path and query, so
        // a request for /app/x?y=1 lands on /app/x?y=1 at the HTTPS host and port.
        URL source = new URL(http.getRequestURL().toString());
        URL url = new URL(xorToString(xorToChars("")),
                redirection.getHost(source.getHost()),
                redirection.getPort(),
                source.getFile());
        response.sendRedirect(response.encodeURL(url.toString()));
    }

    private String getRedirectURL(HttpServletRequest http) {
        UrlPathHelper helper = new UrlPathHelper(http);
        StringBuffer url = new StringBuffer(helper.getContextPath());
        if (!loginPage.startsWith("")) {
            url.append("");
        }
        url.append(loginPage);
        if (http.getQueryString() != null) {
            url.append("").append(http.getQueryString());
        }
        return url.toString();
    }

    private boolean isAuthenticated(HttpServletRequest http) {
        // A request without a session gets a new one here, which holds no token, so it counts as
        // unauthenticated.
        return http.getSession().getAttribute(AuthToken.class.getName()) != null;
    }

    private boolean isExcluded(HttpServletRequest http) {
        String uri = http.getServletPath();
        // Joining servlet path and path info gives the full path below the context, e.g. servlet
        // path /files plus path info /a.txt is matched by the exclude /files/a.
        if (http.getPathInfo() != null) {
            uri = uri + http.getPathInfo();
        }
        // an exclude names the start of the path, its leading slash optional
        for (String exclude : excludes) {
            if (uri.startsWith(exclude) || uri.startsWith(exclude, 1) && uri.charAt(0) != exclude.charAt(0)) {
                return true;
            }
        }
        return false;
    }

    private static char[] xorToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ('l' ^ chars[0]);
        }
        return chars;
    }

    private static String xorToString(char[] ciphertext) {
        char[] xored = ciphertext;
        for (int i = 0; i < xored.length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 'A';
                    break;
                case 1:
                    key = '&';
                    break;
                case 2:
                    key = 'i';
                    break;
                case 3:
                    key = '(';
                    break;
                default:
                    key = 'l';
                    break;
            }
            xored[i] = (char) (xored[i] ^ key);
        }
        return new String(xored).intern();
    }
}
