/*
 * Turns multipart requests into MultipartHttpServletRequest wrappers before the rest of the chain
 * and cleans them up afterwards. init builds the MultipartResolver named in the filter config and
 * gives it a size limit and a temp directory; doFilterInternal asks it whether a request is
 * multipart, resolves it, and calls cleanupMultipart in finally. A MultipartException from
 * resolving or from later filters is logged and the request is forwarded to the configured error
 * page.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultipartFilter extends OncePerRequestFilter {

    private static final String MAX_UPLOAD_SIZE_PARAM = xorDecode(toXorChars(""));
    private static final String SERVLET_TMP_DIR_KEY = xorDecode(toXorChars(""));
    private static final long DEFAULT_UPLOAD_SIZE = -1L;
    private static final String ERROR_PAGE_PREFIX = xorDecode(toXorChars(""));
    private static final String RESOLVER_CLASS_PARAM = xorDecode(toXorChars(""));
    private static final String ERROR_PAGE_PARAM = xorDecode(toXorChars(""));
    private static final String UPLOAD_TMP_DIR_PARAM = xorDecode(toXorChars(""));

    private MultipartResolver resolver;
    private String errorPage;

    public void init(FilterConfig filterConfig) throws ServletException {
        try {
            // The class needs a public no-argument constructor; a missing parameter, an unknown
            // class or a wrong type all end in a ServletException that wraps the cause.
            resolver = (MultipartResolver)Class.forName(filterConfig.getInitParameter(RESOLVER_CLASS_PARAM)).newInstance();
            resolver.setMaxUploadSize(getMaxUploadSize(filterConfig));
            resolver.setUploadTempDir(getUploadTempDir(filterConfig));
            errorPage = filterConfig.getInitParameter(ERROR_PAGE_PARAM);
        } catch(Exception e) {
            throw new ServletException(e);
        }
    }

    public void destroy() {
        resolver = null;
        errorPage = null;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
        throws IOException, ServletException {
try
{
// Only the local variable is replaced, so the wrapper goes down the chain and the finally block
// sees it; if resolving throws, request is still the original and cleanup does nothing.
if(resolver.isMultipart(request))
request = resolver.resolveMultipart(request);
filterChain.doFilter(request, response);
}
catch(MultipartException e)
{
logMultipartError(e);
// The error page receives the wrapper when the exception came from later in the chain, or the raw
// request when resolving itself failed.
handleMultipartError(request, response);
}
finally
{
cleanupMultipart(request);
}
    }

    private void handleMultipartError(ServletRequest request, ServletResponse response)
        throws IOException, ServletException {
        RequestDispatcher errorRequestDispatcher = request.getRequestDispatcher(errorPage);
        // Without a dispatcher for the page, the failure is raised as a ServletException naming
        // the page.
        if(errorRequestDispatcher != null)
        {
            errorRequestDispatcher.forward(request, response);
        } else
        {
            throw new ServletException(ERROR_PAGE_PREFIX + errorPage);
        }
    }

    private void cleanupMultipart(HttpServletRequest request) {
        if(request instanceof MultipartHttpServletRequest)
        {
            MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest)request;
            resolver.cleanupMultipart(multipartRequest);
        }
    }

    private long getMaxUploadSize(FilterConfig filterConfig) {
        try
        {
            String maxUploadSizeParam = filterConfig.getInitParameter(MAX_UPLOAD_SIZE_PARAM);
            // Long.parseLong throws NumberFormatException for null as well as for bad text, so a
            // missing or unparsable value gives -1.
            return Long.parseLong(maxUploadSizeParam);
        }
        catch(NumberFormatException ignore) { }
        return -1L;
    }

    private File getUploadTempDir(FilterConfig filterConfig) {
        String tempDirName = filterConfig.getInitParameter(UPLOAD_TMP_DIR_PARAM);
        File contextTempDir = (File)filterConfig.getServletContext().getAttribute(SERVLET_TMP_DIR_KEY);
        // The init parameter wins; otherwise the directory stored in the servlet context under
        // SERVLET_TMP_DIR_KEY is used, which may be null.
        return tempDirName != null ? new File(tempDirName) : contextTempDir;
    }

    private void logMultipartError(Throwable e) {
        Logger.getAnonymousLogger().log(Level.WARNING, e.getMessage(), e);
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
                    key = 40;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 115;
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
