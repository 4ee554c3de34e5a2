/*
 * Serves the raw bytes of an image that belongs to the requesting user's domain, looked up by a
 * logical name taken from the request path. service sends every request to processRequest. It
 * resolves the image through findImage, which combines the path name with the request's
 * authentication token and fires a GetDomainImageRequest. It then checks the request's conditional
 * headers with isBrowserCacheExpired and, when the copy is stale, streams the bytes with
 * writeImage. Every instance shares the one static event context; init creates the MIME type map
 * for each servlet.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller that makes domain-specific images available.
 * <p/>
 * Domain images are mapped to logical names that are accessible via URL.
 */
public class DomainImageController extends HttpServlet {

    /**
     * One static instance is shared by every servlet instance and every request, and each image
     * lookup fires against it.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();
    private MimetypesFileTypeMap mimeTypes;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        mimeTypes = new MimetypesFileTypeMap();
    }

    /**
     * Overriding service rather than doGet sends every HTTP method, HEAD and POST included,
     * through the same lookup.
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        int cacheSecondsFlag = AbstractController.cacheSecondsFlag;
        DomainImage image = findImage(request);
        if (image == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            if (cacheSecondsFlag == 0) return;
        }
        // When isBrowserCacheExpired finds no reason to resend, the reply is a 304 status with no
        // body.
        if (!isBrowserCacheExpired(image, request)) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            if (cacheSecondsFlag == 0) return;
        }
        writeImage(image, response);
    }

    /**
     * Returns null, which the caller answers with 404, when the path yields no name, the request
     * has no authentication token, or the lookup returns no data. The token's domain scopes the
     * lookup.
     */
    private DomainImage findImage(HttpServletRequest request) {
        String name = getImageName(request);
        AuthToken token = new RequestContext(request).getAuthentication();
        if (name == null || token == null) {
            return null;
        }
        byte[] image = new GetDomainImageRequest(EVENT_CONTEXT, token.getDomain(), name).fire().getImageData();
        return image != null ? new DomainImage(name, image) : null;
    }

    private String getImageName(HttpServletRequest request) {
        String path = new UrlPathHelper(request).getPathWithinServletMapping();
        if (path.startsWith("")) {
            path = path.substring(1);
        }
        // Only a dot after position 0 counts, so "a.b.gif" becomes "a.b" and a name like ".png" is
        // kept rather than cut down to nothing.
        int i = path.lastIndexOf('.');
        if (i > 0) {
            path = path.substring(0, i);
        }
        return StringTools.isValidString(path) ? path : null;
    }

    /**
     * The tag is the last-modified time in quotes, so a time of 1000 gives "1000" with its quotes,
     * and it changes whenever the timestamp does.
     */
    private String getETag(DomainImage image) {
        StringBuilder builder = new StringBuilder();
        builder.append('"').append(image.getLastModified()).append('"');
        return builder.toString();
    }

    /**
     * Returns true when the date header is absent (-1) or differs from the image time, or when the
     * tag header is absent or differs from getETag. Only a request where both match gets 304.
     */
    private boolean isBrowserCacheExpired(DomainImage image, HttpServletRequest request) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(image.getLastModified());
        // HTTP dates carry whole seconds, so a stored time of 12345 ms is compared as 12000, the
        // value getDateHeader gives back for that date.
        calendar.set(Calendar.MILLISECOND, 0);
        long ifModifiedSince = request.getDateHeader(imageHeaders[6]);
        String eTag = request.getHeader(imageHeaders[7]);
        return (ifModifiedSince == -1 || ifModifiedSince != calendar.getTimeInMillis()
                || eTag == null || !getETag(image).equals(eTag));
    }

    /**
     * All headers and the status are set before getOutputStream is written to, because they cannot
     * change once the body starts committing the response.
     */
    private void writeImage(DomainImage image, HttpServletResponse response) throws IOException {
        response.setContentType(imageHeaders[1]);
        response.setHeader(imageHeaders[5], String.valueOf(image.getData().length));
        response.setDateHeader(imageHeaders[3], image.getLastModified());
        response.setHeader(imageHeaders[4], getETag(image));
        response.setHeader(imageHeaders[2], imageHeaders[0]);
        response.setStatus(HttpServletResponse.SC_OK);

        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            // The finally block closes both streams even when the copy fails, and closing the
            // output flushes any bytes still buffered.
            input = new BufferedInputStream(new ByteArrayInputStream(image.getData()));
            output = new BufferedOutputStream(response.getOutputStream());
            IOTools.copy(input, output);
        } finally {
            IOTools.close(input);
            IOTools.close(output);
        }
    }

    //-------------------------------------------------------------------------
    // Implementation
    //-------------------------------------------------------------------------

    // image headers
    private static final String[] imageHeaders = initMessages();

    /**
     * Each entry is built once at class load, and the methods above use them only by position, so
     * reordering entries changes which header each call reads or sets.
     */
    private static String[] initMessages() {
        return new String[]{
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
     * A one-character input has that character XORed with 38 first; inputs of any other length
     * pass through unchanged.
     */
    private static char[] toCharArrayXor(final String value) {
        char[] array = value.toCharArray();
        int length = array.length;
        if (length == 1) array[0] = (char) (array[0] ^ 38);
        return array;
    }

    /**
     * Rewrites the given array in place and interns the result, so equal strings share one
     * instance.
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
     * Picks one of five masks by position mod 5. For example, position 7 gives 7 % 5 = 2 and mask
     * 122.
     */
    private static int xorMask(final char value) {
        int index = value % 5;
        return index == 0 ? 18 : index == 1 ? 116 : index == 2 ? 122 : index == 3 ? 102 : 38;
    }
}
