/*
 * Returns 403 for requests whose path contains any configured protected substring, unless the
 * session's account has an administration object. init reads the case flag and the
 * whitespace-separated protected substrings; isSkipFiltering, called by OncePerRequestFilter, lets
 * unprotected paths pass; doFilterInternal checks the Account found through RequestContext.
 * Matching is by substring anywhere in the path, with both sides lowercased unless case
 * sensitivity is on.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdministrationFilter extends OncePerRequestFilter {

    private static final String ACCOUNT_ATTRIBUTE = xorDecode(toXorChars(""));
    private static final String CASE_SENSITIVE = xorDecode(toXorChars(""));
    private static final String PROTECTS_PARAM = xorDecode(toXorChars(""));

    private boolean caseSensitive;
    private Set protects;

    public void init(FilterConfig config) throws ServletException {
        // Boolean.valueOf gives false for a missing or non-true value, so matching is
        // case-insensitive by default.
        caseSensitive = Boolean.valueOf(config.getInitParameter(CASE_SENSITIVE));
        protects = Collections.synchronizedSet(new HashSet());

        String protectsParam = config.getInitParameter(PROTECTS_PARAM);
        // Without the parameter the set stays empty, so isProtectedUri is false for every path and
        // no request is checked.
        if(protectsParam == null)
            return;

        // Tokens split on StringTokenizer's default whitespace delimiters; lowercasing them here
        // means each request path needs lowercasing only once.
        StringTokenizer st = new StringTokenizer(protectsParam);
        do
        {
            if(!st.hasMoreTokens())
                break;

            String protect = st.nextToken();
            protects.add(caseSensitive ? protect : protect.toLowerCase());
        } while(true);
    }

    public void destroy() {
        protects.clear();
        protects = null;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        // the decoded path that the container maps, not the raw URI
        String uri = request.getContextPath() + request.getServletPath()
            + (request.getPathInfo() != null ? request.getPathInfo() : "");
        // Example: with protect admin and case-insensitive matching, /App/Admin/users becomes
        // /app/admin/users, contains admin and is checked, and so would /app/superadmin be.
        return !isProtectedUri(!caseSensitive ? uri.toLowerCase() : uri);
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws IOException, ServletException {
        Account account = getAccount(request);
        // Being logged in is not enough: an account with a null administration, or no client
        // session at all, gets SC_FORBIDDEN and the chain is not called.
        if(account != null && account.getAdministration() != null) {
            filterChain.doFilter(request, response);
            return;
        }

        response.sendError(HttpServletResponse.SC_FORBIDDEN);
    }

    private boolean isProtectedUri(String uri) {
        String protect;
        for(Iterator iterator = protects.iterator(); iterator.hasNext();) {
            protect = (String)iterator.next();
            if(uri.indexOf(protect) > -1)
                return true;
        }

        return false;
    }

    private Account getAccount(HttpServletRequest request) {
        // Returns null when RequestContext finds no client session, which doFilterInternal treats
        // as forbidden.
        ClientSessionContext clientSessionContext = (new RequestContext(request)).getSession();
        return clientSessionContext != null ? (Account)clientSessionContext.getAttribute(ACCOUNT_ATTRIBUTE) : null;
    }

    // Strings are stored XOR-masked in the class file and unmasked on class load.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 2;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
