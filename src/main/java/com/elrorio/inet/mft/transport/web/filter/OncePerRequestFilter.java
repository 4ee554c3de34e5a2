/*
 * Runs a subclass's doFilterInternal at most once per request, even when the same request passes
 * this filter again through a forward or include. doFilter casts to the HTTP types, passes the
 * request straight on if it already carries this class's marker attribute or isSkipFiltering says
 * so, and otherwise sets the marker before calling doFilterInternal. Subclasses must call the
 * chain themselves inside doFilterInternal.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OncePerRequestFilter implements Filter {

    protected static final String ALREADY_FILTERED_SUFFIX = xorDecode(toXorChars(""));

    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain)
        throws IOException, ServletException {
        // Non-HTTP requests make these casts throw ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest)request;
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        // A skipped request gets no marker, so a later pass of the same request is evaluated
        // again.
        if(isAlreadyFiltered(httpRequest) || isSkipFiltering(httpRequest)) {
            filterChain.doFilter(request, response);
            return;
        } else {
            // Marking before the call means a nested dispatch from inside doFilterInternal already
            // sees the marker and passes through.
            setAlreadyFiltered(httpRequest);
            doFilterInternal(httpRequest, httpResponse, filterChain);
            return;
        }
    }

    protected abstract void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws IOException, ServletException;

    protected boolean isSkipFiltering(HttpServletRequest request) {
        return false;
    }

    protected String getAlreadyFilteredAttributeName() {
        // The runtime class name keeps the marker separate for each subclass, so different filters
        // built on this base do not block each other.
        return getClass().getName() + ALREADY_FILTERED_SUFFIX;
    }

    private boolean isAlreadyFiltered(HttpServletRequest request) {
        return request.getAttribute(getAlreadyFilteredAttributeName()) != null;
    }

    private void setAlreadyFiltered(HttpServletRequest request) {
        request.setAttribute(getAlreadyFilteredAttributeName(), Boolean.TRUE);
    }

    // Strings are stored XOR-masked in the class file and unmasked on class load.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x19;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
