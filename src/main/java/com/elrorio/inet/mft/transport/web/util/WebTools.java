/*
 * Static helpers for servlet code: they read and write request and servlet-context attributes,
 * look up cookies, and build JSTL localization data from resource properties. The attribute and
 * parameter keys are string constants built once at class load by decodeString(xorChars(...)). The
 * strings array initializer and the static block both run before any helper can be called, so
 * every key is set when a method reads it. getJstlAwareProperties layers a bundle named in the
 * servlet context under the given properties, and setLocalizationContext then publishes those
 * properties on the request. The helpers keep no per-request state of their own.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {

    /**
     * Request attribute names for include and forward dispatch, each assigned in the static block
     * below.
     */
    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE;
    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE;
    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE;
    public static final String INCLUDE_PATH_INFO_ATTRIBUTE;
    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE;
    public static final String FORWARD_REQUEST_URI_ATTRIBUTE;
    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE;
    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE;
    public static final String FORWARD_PATH_INFO_ATTRIBUTE;
    public static final String FORWARD_QUERY_STRING_ATTRIBUTE;
    public static final String TEMPDIR_CONTEXT_ATTRIBUTE;
    public static final String REQUEST_SCOPE_SUFFIX;
    /**
     * Key under which getResponseResult reads a ResponseResult from the request.
     */
    private static final String RESPONSE_RESULT_ATTRIBUTE;

    public static boolean breakFlag;

    /**
     * Index 0 is both the init parameter that names the bundle and a request key for the
     * localization context; indexes 1 to 3 are request keys for the locale and for a second copy
     * of the context and locale.
     */
    private static final String[] strings = new String[] {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    static {
        INCLUDE_REQUEST_URI_ATTRIBUTE = decodeString(xorChars(""));
        INCLUDE_CONTEXT_PATH_ATTRIBUTE = decodeString(xorChars(""));
        INCLUDE_SERVLET_PATH_ATTRIBUTE = decodeString(xorChars(""));
        INCLUDE_PATH_INFO_ATTRIBUTE = decodeString(xorChars(""));
        INCLUDE_QUERY_STRING_ATTRIBUTE = decodeString(xorChars(""));
        FORWARD_REQUEST_URI_ATTRIBUTE = decodeString(xorChars(""));
        FORWARD_CONTEXT_PATH_ATTRIBUTE = decodeString(xorChars(""));
        FORWARD_SERVLET_PATH_ATTRIBUTE = decodeString(xorChars(""));
        FORWARD_PATH_INFO_ATTRIBUTE = decodeString(xorChars(""));
        FORWARD_QUERY_STRING_ATTRIBUTE = decodeString(xorChars(""));
        TEMPDIR_CONTEXT_ATTRIBUTE = decodeString(xorChars(""));
        RESPONSE_RESULT_ATTRIBUTE = decodeString(xorChars(""));
        REQUEST_SCOPE_SUFFIX = decodeString(xorChars(""));
    }

    /**
     * Loads the bundle for the request locale through the thread context class loader and installs
     * it as the defaults of resourceProperties, which is changed in place and returned. If the
     * init parameter is absent, the properties come back unchanged. getSession() creates a session
     * when the request has none, and getBundle throws MissingResourceException when the named
     * bundle cannot be found.
     */
    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request,
        TaggedProperties resourceProperties)
    {
        String bundle = request.getSession().getServletContext().getInitParameter(strings[0]);
        if (bundle != null) {
            ResourceBundle res = ResourceBundle.getBundle(bundle, request.getLocale(),
                Thread.currentThread().getContextClassLoader());
            resourceProperties.setDefaults(new TaggedProperties(res));
        }
        return resourceProperties;
    }

    /**
     * Stores the same LocalizationContext under two keys and the request locale under two others,
     * so later tags on this request format with these properties; any values already under those
     * keys are overwritten.
     */
    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties properties) {
        boolean b1 = breakFlag;
        Locale locale = request.getLocale();

        ResourceBundle resourcebundle = properties.asResourceBundle();

        LocalizationContext localizationContext = new LocalizationContext(resourcebundle, locale);

        request.setAttribute(strings[0], localizationContext);
        request.setAttribute(strings[1], locale);

        request.setAttribute(strings[2], localizationContext);
        request.setAttribute(strings[3], locale);

        if (b1) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Records the current URI, context path, servlet path, path info and query string under the
     * forward keys, keeping any value already there, so the first recorded values survive repeated
     * calls; per the Servlet API, a null value such as a missing query string leaves that
     * attribute unset.
     */
    public static void setForwardRequestAttributes(HttpServletRequest request) {
        boolean b1 = breakFlag;

        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());

        if (AbstractEvent.toggled) {
            breakFlag = !b1;
        }
    }

    /**
     * An existing non-null value always wins.
     */
    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String name, Object value) {
        if (request.getAttribute(name) == null) {
            request.setAttribute(name, value);
        }
    }

    /**
     * An include is recognised only by a non-null include request-URI attribute.
     */
    public static boolean isIncludeRequest(HttpServletRequest request) {
        return request.getAttribute(WebTools.INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
    }

    /**
     * A forward is recognised only by a non-null forward request-URI attribute.
     */
    public static boolean isForwardRequest(HttpServletRequest request) {
        return request.getAttribute(WebTools.FORWARD_REQUEST_URI_ATTRIBUTE) != null;
    }

    /**
     * Returns null when nothing is stored under the key; a value of another type throws
     * ClassCastException at the cast.
     */
    public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
        return (WebApplicationContext)servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    /**
     * Goes through getSession(), so it creates an HTTP session when the request has none.
     */
    public static WebApplicationContext getWebAppContext(HttpServletRequest request) {
        return getWebAppContext(request.getSession().getServletContext());
    }

    public static ResponseResult getResponseResult(HttpServletRequest request) {
        return (ResponseResult)request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    /**
     * Returns null when no directory was stored under the key.
     */
    public static File getTempDirectory(ServletContext servletContext) {
        return (File)servletContext.getAttribute(TEMPDIR_CONTEXT_ATTRIBUTE);
    }

    /**
     * Linear scan that returns the first cookie whose name equals name; returns null when the
     * request has no cookies or none match.
     */
    public static Cookie getCookie(String name, HttpServletRequest request) {
        boolean b1 = breakFlag;
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie;
                }
                if (b1) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * defaultValue is used only when no cookie is found; a found cookie's value is returned even
     * when it is empty.
     */
    public static String getCookieValue(String name, HttpServletRequest request, String defaultValue) {
        final Cookie cookie = getCookie(name, request);
        return cookie != null ? cookie.getValue() : defaultValue;
    }

    /**
     * Only a one-character input has that character XORed with a fixed key; other inputs come back
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 80);
        }
        return ca;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5 (index 7 gives 7 % 5 = 2,
     * so case 2), then interns the result so equal strings share one instance.
     */
    private static String decodeString(char[] ca) {
        for (int i = 0, caLength = ca.length; i < caLength; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: k = 113; break;
                case 1: k = 61; break;
                case 2: k = 16; break;
                case 3: k = 30; break;
                default: k = 80; break;
            }
            ca[i] = (char)(ca[i] ^ k);
        }
        return new String(ca).intern();
    }
}
