/*
 * Servlet entry point that turns each HTTP request into a WebDavRequest sharing one static
 * EventContext. When the request carries both a login and a password, it is fired. Otherwise the
 * client gets a 401 with an authentication challenge header. Any failure while firing is logged at
 * WARNING and answered with 501. All string constants are computed once in the static block.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {

    /**
     * Logger.
     */
    private final Logger logger = Logger.getLogger(strings[0]);

    /**
     * Header name and value for the 401 challenge, both assigned in the static block.
     */
    private static final String AUTHENTICATE_HEADER;
    private static final String AUTHENTICATE_BASIC;

    /**
     * Event context.
     */
    public static final EventContext EVENT_CONTEXT;

    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        WebDavRequest webDavRequest = new WebDavRequest(EVENT_CONTEXT, request, response);
        // Only the presence of credentials is checked here, and a request lacking either one is
        // not fired.
        if (webDavRequest.getLogin() != null && webDavRequest.getPassword() != null) {
            try {
                webDavRequest.fire();
            } catch (Throwable e) {
                logger.log(Level.WARNING, strings[1], e);
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
        } else {
            webDavRequest.getResponse().setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            webDavRequest.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        }
    }

    private static final String[] strings;

    static {
        final String[] values = new String[2];
        // Runs once at class load, before any instance exists, so the instance logger field can
        // already read strings[0].
        AUTHENTICATE_BASIC = WebDavController.xorDecode(WebDavController.xorChars(""));
        AUTHENTICATE_HEADER = WebDavController.xorDecode(WebDavController.xorChars(""));
        values[0] = WebDavController.xorDecode(WebDavController.xorChars(""));
        values[1] = WebDavController.xorDecode(WebDavController.xorChars(""));
        strings = values;
        EVENT_CONTEXT = new CommonEventContext();
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'N';
        }
        return chars;
    }

    private static String xorDecode(final char[] charArray) {
        // Each char is XORed in place with one of five keys picked by index modulo 5, and the
        // result is interned.
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char[] array = charArray;
            final int n = i;
            final char c = array[n];
            char key = '\0';
            switch (i % 5) {
                case 0:
                    key = '\u0018';
                    break;
                case 1:
                    key = 'S';
                    break;
                case 2:
                    key = '^';
                    break;
                case 3:
                    key = '\\';
                    break;
                default:
                    key = 'N';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
