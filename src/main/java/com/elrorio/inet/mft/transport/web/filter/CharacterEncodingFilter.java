/*
 * Applies one configured character encoding to requests and responses, but only when an encoding
 * is set and forcing is turned on; otherwise isSkipFiltering lets every request pass untouched.
 * The settings are read once in init and cleared in destroy.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CharacterEncodingFilter extends OncePerRequestFilter {

    private static final String ENCODING_PARAM = xorDecode(toXorChars(""));
    private static final String FORCE_ENCODING_PARAM = xorDecode(toXorChars(""));

    private String encoding;
    private boolean forceEncoding;

    public void init(FilterConfig filterConfig) throws ServletException {
        encoding = filterConfig.getInitParameter(ENCODING_PARAM);
        // Boolean.valueOf makes a missing or non-true value false, which turns the filter off.
        forceEncoding = Boolean.valueOf(filterConfig.getInitParameter(FORCE_ENCODING_PARAM));
    }

    public void destroy() {
        encoding = null;
        forceEncoding = false;
    }

    @Override
    protected boolean isSkipFiltering(HttpServletRequest request) {
        // With forcing off nothing is changed at all, not even requests that declare no encoding.
        return encoding == null || !forceEncoding;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws IOException, ServletException {
        // A request that declares its own encoding keeps it, while the response is always set;
        // both must happen before parameters or the body are read and before the writer is
        // obtained, or the servlet API ignores them.
        if(request.getCharacterEncoding() == null)
            request.setCharacterEncoding(encoding);
        response.setCharacterEncoding(encoding);
        filterChain.doFilter(request, response);
    }

    // Strings are stored XOR-masked in the class file and unmasked on class load.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x50;
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
