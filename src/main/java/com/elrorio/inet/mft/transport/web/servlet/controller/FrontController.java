/*
 * Handles requests by firing a WebRequest through a shared static context, and renders a login
 * page whenever that fails. doService turns off caching and fires the event. A HandleException is
 * logged at FINE without its trace and any other Throwable at INFO with its trace, and both lead
 * to renderLoginView. That method picks error keys from the session-expired attribute, the request
 * method and a domain lookup. createLoginView then fills a JstlView with the response result and
 * with settings from the web configuration and UI selection events, dispatched against the context
 * obtained in init.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainLookupEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Front controller that fires web requests and renders the login view when they fail.
 */
public class FrontController extends AbstractController {

    /**
     * Shared by all instances; web requests fire against it, not against the application context
     * from init.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private static final String PARAM_DOMAIN = decodeString(toCharArrayXor(""));

    /**
     * Entries are used by position: 0 request attribute, 1–2 log messages, 3 logger name, 4–7
     * service names, 8–11 error keys, 13 view name, and 12, 14–16 model keys.
     */
    private static final String[] loginMessages = initLoginMessages();

    private static String[] initLoginMessages() {
        return new String[]{
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor(""))};
    }

    /**
     * Creates new instance of {@code FrontController}.
     */
    public FrontController() {
        // Static fields are set at class load, before any constructor runs, so loginMessages is
        // ready here.
        super(Logger.getLogger(loginMessages[3]));
    }

    @Override
    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // not used - controller takes full control of the response
        throw new UnsupportedOperationException();
    }

    @Override
    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Passing 0 sends the no-cache headers whatever cacheSeconds holds.
        applyCacheSeconds(response, 0);
        WebRequest context = new WebRequest(EVENT_CONTEXT, request, response);
        // Failures of the fire are never rethrown, so the caller sees an error only if rendering
        // the login view itself fails.
        try {
            context.fire();
        } catch (HandleException e) {
            logger.log(Level.FINE, loginMessages[2]);
            renderLoginView(context);
        } catch (Throwable e) {
            logger.log(Level.INFO, loginMessages[1], e);
            renderLoginView(context);
        }
    }

    /**
     * For a POST, a missing domain gives key 9, a non-empty domain that the lookup cannot find
     * gives key 10, and a known domain gives key 11 with the service name as its argument.
     */
    private void renderLoginView(WebRequest context) throws IOException, ServletException {
        ResponseResult result = context.getResponseResult();
        String domain = context.getRequest().getParameter(PARAM_DOMAIN);
        if (isExpiredSessionRequest(context)) {
            result.setErrorKey(loginMessages[8]);
        }
        if (isPostMethod(context.getRequest())) {
            if (isBadDomain(domain)) {
                result.setErrorKey(StringTools.isValidString(domain) ? loginMessages[10] : loginMessages[9]);
                if (cacheSecondsFlag != 0) {
                    result.setErrorKey(loginMessages[11], new Object[]{getServiceName(context)});
                }
            } else {
                result.setErrorKey(loginMessages[11], new Object[]{getServiceName(context)});
            }
        }
        createLoginView(context).render(context.getRequest(), context.getResponse());
    }

    /**
     * The response result is added without a key, then four keyed values follow. Each render
     * dispatches two events.
     */
    private View createLoginView(WebRequest context) {
        WebConfiguration configuration = new WebConfigurationEvent(getApplicationContext()).dispatch().getConfiguration();
        View view = new JstlView(loginMessages[13]).addObject(context.getResponseResult());
        view.addObject(loginMessages[16], Boolean.valueOf(new UiSelectionRequest(getApplicationContext()).fire().isDenied()));
        view.addObject(loginMessages[15], configuration.getLostPasswordEnabled());
        view.addObject(loginMessages[14], configuration.getDomainVisible());
        view.addObject(loginMessages[12], configuration.getDefaultDomain());
        return view;
    }

    /**
     * The session counts as expired only when the attribute is exactly Boolean.TRUE; a missing
     * attribute or any other value counts as not expired.
     */
    private boolean isExpiredSessionRequest(WebRequest context) {
        return Boolean.TRUE.equals(context.getRequest().getAttribute(loginMessages[0]));
    }

    /**
     * A null domain short-circuits, so no lookup event is dispatched; an empty string is still
     * looked up.
     */
    private boolean isBadDomain(String domain) {
        return domain == null ||
                new DomainLookupEvent(getApplicationContext(), domain).dispatch().getDomain() == null;
    }

    /**
     * Two flags choose among four names. For example, applet over HTTP gives entry 4, and
     * non-applet over another scheme gives entry 5.
     */
    private String getServiceName(WebRequest context) {
        if (context.isAppletUi()) {
            return context.isHttpScheme() ? loginMessages[4] : loginMessages[6];
        } else {
            return context.isHttpScheme() ? loginMessages[7] : loginMessages[5];
        }
    }

    /**
     * A one-character input has that character XORed with 74 first; other lengths are unchanged.
     */
    private static char[] toCharArrayXor(final String value) {
        char[] array = value.toCharArray();
        int length = array.length;
        if (length == 1) array[0] = (char) (array[0] ^ 74);
        return array;
    }

    /**
     * Rewrites the given array in place and interns the result.
     */
    private static String decodeString(final char[] array) {
        char[] temp = array;
        int max = temp.length;
        for (int index = 0; index < max; index++) {
            temp[index] = (char) (temp[index] ^ xorMask((char) index));
        }
        return new String(temp).intern();
    }

    /**
     * Masks repeat every five positions. For example, position 6 gives 6 % 5 = 1 and mask 104.
     */
    private static int xorMask(final char value) {
        int index = value % 5;
        return index == 0 ? 97 : index == 1 ? 104 : index == 2 ? 99 : index == 3 ? 120 : 74;
    }
}
