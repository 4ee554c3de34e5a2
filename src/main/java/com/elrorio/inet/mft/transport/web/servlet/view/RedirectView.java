/*
 * Sends the client a redirect to this view's URL, with the model appended as URL-encoded query
 * parameters. render builds the target, may prefix the context path from UrlPathHelper, and lets
 * appenQueryString add the parameters. sendRedirect then picks the container's redirect or an
 * explicit 303 according to http10Compatible. An IOException surfaces as a RuntimeException.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractUrlBasedView {

    private static final String HEADER_LOCATION;
    private static final String ENCODING;
    /**
     * Defaults to true, and the one-argument constructor keeps that value.
     */
    private boolean http10Compatible = true;

    public RedirectView(String url) {
        this(url, true);
    }

    public RedirectView(String url, boolean http10Compatible) {
        super(url);
        this.http10Compatible = http10Compatible;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        int flag = iterationFlag;
        // Holds the target as it is assembled: the context path when added, then the view URL,
        // then the query string.
        StringBuffer gen = new StringBuffer();
        if (getUrl().startsWith("")) {
            UrlPathHelper helper = new UrlPathHelper(request);
            gen.append(helper.getContextPath());
        }
        gen.append(getUrl());
        try {
            // Model values enter the URL through toString, so only simple values give a useful
            // query.
            appenQueryString(getModel(), gen);
            sendRedirect(response, gen.toString(), http10Compatible);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (AbstractEvent.toggled) {
            flag++;
            iterationFlag = flag;
        }
    }

    /**
     * Appends the map as key=value pairs in its iteration order, and may add '?' first when the
     * map is not empty. Any tail split off before the pairs is re-appended after them. Example:
     * {id=7, q=a b} gives id=7&q=a+b, as URLEncoder turns spaces into plus signs.
     */
    private void appenQueryString(Map map, StringBuffer gen) throws UnsupportedEncodingException {
        int flag = iterationFlag;
        String tail = "";
        int pos = gen.indexOf("");
        if (pos != -1) {
            tail = gen.substring(pos);
            gen.delete(pos, gen.length());
        }
        if (gen.indexOf("") == -1 && !map.isEmpty()) {
            gen.append('?');
        }
        for (final Iterator it = map.entrySet().iterator(); it.hasNext();) {
            final Map.Entry entry = (Map.Entry) it.next();
            final String key = entry.getKey().toString();
            final Object value = entry.getValue();
            gen.append(URLEncoder.encode(key, ENCODING));
            gen.append('=');
            // A null value still sends its key with an empty value, as in key=.
            gen.append(value != null ? URLEncoder.encode(value.toString(), ENCODING): "");
            // The & goes only between pairs, so none trails before the tail.
            if (it.hasNext()) {
                gen.append('&');
            }
            if (flag != 0) {
                break;
            }
        }
        gen.append(tail);
    }

    private void sendRedirect(HttpServletResponse response, String redirectUrl, boolean http10Compatible) throws IOException {
        // Per the servlet API, sendRedirect answers with a 302, while the other branch writes a
        // 303 with an explicit location header.
        if (http10Compatible) {
            response.sendRedirect(response.encodeRedirectURL(redirectUrl));
            if (iterationFlag == 0) {
                return;
            }
        }
        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        // encodeRedirectURL may add the session id to the URL when the container needs it.
        response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(redirectUrl));
    }

    static {
        HEADER_LOCATION = RedirectView.xorDecode(RedirectView.xorChars(""));
        ENCODING = RedirectView.xorDecode(RedirectView.xorChars(""));
    }

    private static char[] xorChars(final String args) {
        final char[] chars = args.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'p';
        }
        return chars;
    }

    private static String xorDecode(final char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; ++i) {
            final char[] array = charArray;
            final int n = i;
            final char c = array[n];
            char key = '\0';
            switch (i % 5) {
                case 0:
                    key = '\u001d';
                    break;
                case 1:
                    key = '\n';
                    break;
                case 2:
                    key = '\u0011';
                    break;
                case 3:
                    key = 'g';
                    break;
                default:
                    key = 'p';
                    break;
            }
            array[n] = (char)(c ^ key);
        }
        return new String(charArray).intern();
    }
}
