package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract base class for custom {@link HttpServlet}s.
 */
public abstract class AbstractServlet extends HttpServlet {

    // instance data members
    protected final Logger logger;

    /**
     * Creates new instance of {@code AbstractServlet}.
     */
    protected AbstractServlet() {
        this(Logger.getLogger(AbstractServlet.class.getName()));
    }

    /**
     * Creates new instance of {@code AbstractServlet} setting default {@link Logger}
     *
     * @param logger {@link Logger}
     */
    protected AbstractServlet(Logger logger) {
        Assert.notNull(logger);
        this.logger = logger;
    }

    /**
     * Main process method to carry out specific servlet functionality.
     *
     * @param request  current HTTP request
     * @param response current HTTP response
     * @throws Exception if the request processing failed
     */
    protected abstract void doService(HttpServletRequest request, HttpServletResponse response) throws Exception;

    //-------------------------------------------------------------------------
    // Overridden methods
    //-------------------------------------------------------------------------

    /**
     * Delegates GET requests to {@link #processRequest}.
     *
     * @see #doService
     */
    @Override
    protected final void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Delegates POST requests to {@link #processRequest}.
     *
     * @see #doService
     */
    @Override
    protected final void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Delegates PUT requests to {@link #processRequest}.
     *
     * @see #doService
     */
    @Override
    protected final void doPut(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Delegates DELETE requests to {@link #processRequest}.
     *
     * @see #doService
     */
    @Override
    protected final void doDelete(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    //-------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------

    private final static String[] messages = initMessages();

    /**
     * Actual processing delegated from
     * {@link #doGet(HttpServletRequest, HttpServletResponse)},
     * {@link #doPost(HttpServletRequest, HttpServletResponse)},
     * {@link #doDelete(HttpServletRequest, HttpServletResponse)} and
     * {@link #doPut(HttpServletRequest, HttpServletResponse)} methods.
     * <p/>
     * Delegates actual functionality to {@link #doService(HttpServletRequest, HttpServletResponse)}.
     *
     * @param request  current HTTP request
     * @param response current HTTP response
     * @throws IOException      if thrown by
     *                          {@link #doService(HttpServletRequest, HttpServletResponse)}
     * @throws ServletException wrapping any other exception thrown by
     *                          {@link #doService(HttpServletRequest, HttpServletResponse)}
     */
    protected final void processRequest(final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, ServletException {
        boolean flag = AbstractServlet.eventFlag;
        Throwable error = null;
        try {
            doService(request, response);
        } catch (ServletException exception) {
            error = exception;
            throw exception;
        } catch (IOException exception) {
            error = exception;
            throw exception;
        } catch (Throwable throwable) {
            error = throwable;
            throw new ServletException(messages[1], throwable);
        } finally {
            if (error != null) logger.log(Level.INFO, messages[0], error);
        }
        if (flag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    private static String[] initMessages() {
        return new String[]{
                decodeString(toCharArrayXor("")),
                decodeString(toCharArrayXor(""))};
    }

    private static char[] toCharArrayXor(final String value) {
        char[] array = value.toCharArray();
        int length = array.length;
        if (length == 1) array[0] = (char) (array[0] ^ 31);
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
        return index == 0 ? 66 : index == 1 ? 124 : index == 2 ? 100 : index == 3 ? 42 : 31;
    }

    public static boolean eventFlag;
}
