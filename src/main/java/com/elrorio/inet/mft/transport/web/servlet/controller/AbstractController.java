package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract base class for all controllers.
 * <p/>
 * HTTP entry point is {@link #doService}; it applies the cache headers and
 * delegates to the abstract method {@link #handleRequest}. Clients are required
 * to override {@link #handleRequest} to process actual functionality.
 *
 * @see Controller
 */
public abstract class AbstractController extends AbstractServlet implements Controller {
    private EventContext applicationContext;

    // instance data members
    private boolean useExpiresHeader;
    private boolean useCacheControlHeader;
    private int cacheSeconds;

    /**
     * Creates new instance of {@code AbstractController}.
     */
    protected AbstractController() {
        this(Logger.getLogger(AbstractController.class.getName()));
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException {
        super.init(servletConfig);
        applicationContext = WebTools.getWebAppContext(servletConfig.getServletContext()).getApplicationContext();
        if (applicationContext == null) {
            throw new ServletException(headerValues[1]);
        }
    }

    @Override
    public void destroy() {
        applicationContext = null;
        super.destroy();
    }

    /**
     * Creates new instance of {@code AbstractController} setting default {@link Logger}
     *
     * @param logger {@link Logger}
     */
    protected AbstractController(final Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);

        // Set to -1 to allow default server caching.
        setCacheSeconds(-1);
    }

    /**
     * Sets if response should be cached on client side.
     * <ul>
     * <li>{@code cacheSeconds > 0} - Cache header entries will be added.</li>
     * <li>{@code cacheSeconds == 0} - Headers will prevent caching.</li>
     * <li>{@code cacheSeconds < 0} - No headers will be generated,
     * leaving it up to the server to apply its default caching settings.</li>
     * </ul>
     *
     * @param cacheSeconds positive or negative number.
     */
    public void setCacheSeconds(final int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    /**
     * Should Expires HTTP header be sent?
     *
     * @return flag which says if Expires HTTP header should be sent.
     */
    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    /**
     * Sets if Expires HTTP header will be added to the response.
     * <p/>
     * Default is {@code true}.
     *
     * @param useExpiresHeader {@code false} if HTTP Expires header should be prevented.
     */
    public void setUseExpiresHeader(final boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    /**
     * Should Cache-Control HTTP headers be sent?
     *
     * @return flag which says if Cache-Control headers should be sent.
     */
    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    /**
     * Sets if Cache-Control HTTP headers will be added to the response.
     * <p/>
     * Default is {@code true}.
     *
     * @param useCacheControlHeader {@code false} if HTTP Cache-Control headers should be prevented.
     */
    public void setUseCacheControlHeader(final boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }

    /**
     * Get {@link EventContext} of the web application, obtained during {@link #init(ServletConfig)}.
     *
     * @return context instance
     */
    protected EventContext getApplicationContext() {
        return applicationContext;
    }

    //-------------------------------------------------------------------------
    // Overridden AbstractServlet methods
    //-------------------------------------------------------------------------

    @Override
    protected void doService(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        applyCacheSeconds(response, cacheSeconds);
        handleRequest(request, response).render(request, response);
    }

    //-------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------

    /**
     * Prepares the response for the cache, applying the given number of seconds.
     *
     * @param response the current HTTP response
     * @param cacheOnclient number of seconds to cache; {@code 0} prevents caching,
     *                      negative values add no headers
     */
    protected final void applyCacheSeconds(HttpServletResponse response, int cacheOnclient) {
        if (cacheOnclient > 0) {
            cacheForSeconds(response, cacheOnclient);
            if (cacheSecondsFlag == 0) return;
        }
        if (cacheOnclient == 0) {
            preventCaching(response);
        }
    }

    /**
     * @param request received HTTP request
     * @return if received {@link HttpServletRequest request}
     *         has the GET {@link HttpServletRequest#getMethod() method}
     *         or not
     */
    protected boolean isGetMethod(HttpServletRequest request) {
        return METHOD_GET.equals(request.getMethod());
    }

    /**
     * @param request received HTTP request
     * @return if received {@link HttpServletRequest request}
     *         has the POST {@link HttpServletRequest#getMethod() method}
     *         or not
     */
    protected boolean isPostMethod(final HttpServletRequest request) {
        return METHOD_POST.equals(request.getMethod());
    }

    //-------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------

    /**
     * Set HTTP headers to allow caching for the given number of seconds.
     *
     * @param response current HTTP response
     * @param seconds  number of seconds into the future
     *                 that the response should be cacheable for
     * @see javax.servlet.http.HttpServletResponse#setHeader
     */
    private void cacheForSeconds(final HttpServletResponse response, final int seconds) {
        if (isUseExpiresHeader()) {
            response.setDateHeader(HEADER_EXPIRES, System.currentTimeMillis() + seconds * 1000L);
        }
        if (isUseCacheControlHeader()) {
            response.setHeader(HEADER_CACHE_CONTROL, headerValues[0] + seconds);
        }
    }

    /**
     * Set HTTP headers to prevent caching at the HTTP response level.
     *
     * @param response current HTTP response
     * @see javax.servlet.http.HttpServletResponse#setHeader
     */
    private void preventCaching(final HttpServletResponse response) {
        response.setHeader(HEADER_PRAGMA, headerValues[3]);
        if (isUseExpiresHeader()) {
            response.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            response.setHeader(HEADER_CACHE_CONTROL, headerValues[4]);
            response.addHeader(HEADER_CACHE_CONTROL, headerValues[2]);
        }
    }

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    // default value HTTP header methods
    private final static String METHOD_GET = decodeString(toCharArrayXor(""));
    private final static String METHOD_POST = decodeString(toCharArrayXor(""));

    // values for HTTP header entries
    private final static String HEADER_CACHE_CONTROL = decodeString(toCharArrayXor(""));
    private final static String HEADER_PRAGMA = decodeString(toCharArrayXor(""));
    private static final String HEADER_EXPIRES = decodeString(toCharArrayXor(""));

    private final static String[] headerValues = initHeaderValues();

    private static String[] initHeaderValues() {
        return new String[]{
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor(""))};
    }

    private static char[] toCharArrayXor(final String value) {
        char[] array = value.toCharArray();
        int length = array.length;
        if (length == 1) array[0] = (char) (array[0] ^ 47);
        return array;
    }

    private static String decodeString(final char[] array) {
        char[] temp = array;
        int max = temp.length;
        for (int index = 0; index < max; index++) {
            temp[index] = (char) (temp[index] ^ xorMask((char) index));
        }
        return new String(temp).intern();
    }

    private static int xorMask(final char value) {
        int index = value % 5;
        return index == 0 ? 84 : index == 1 ? 103 : index == 2 ? 20 : index == 3 ? 85 : 47;
    }

    public static int cacheSecondsFlag;
    public static int passCount;
}
