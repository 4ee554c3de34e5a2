/*
 * Event carrying a WebDAV servlet request and response, plus the domain, login and password parsed
 * from the authorization header at construction. fire runs every registered handler through
 * accept, which casts each to Handler, then calls assertHandled, declared to throw
 * HandleException. setHandled is overridden as public so handlers can mark the request.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavRequest extends AbstractEvent {

    private static final String decodeKey = decodeString(decodeChars(""));
    private static final String AUTHORIZATION_HEADER = decodeString(decodeChars(""));

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final String domain;
    private final String login;
    private final String password;


    /**
     * The request must be assigned before parseCredentials reads its header; a missing header
     * leaves all three credentials null.
     */
    public WebDavRequest(EventContext eventContext, HttpServletRequest request, HttpServletResponse response) {
        super(eventContext);
        Assert.notNull(request);
        this.request = request;
        Assert.notNull(response);
        this.response = response;
        String[] credentials = parseCredentials();
        domain = credentials[0];
        login = credentials[1];
        password = credentials[2];
    }


    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }


    @Override
    public void setHandled() {
        super.setHandled();
    }

    public WebDavRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }


    public String getDomain() {
        return domain;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }


    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }


    private String[] parseCredentials() {
        String header = request.getHeader(AUTHORIZATION_HEADER);
        if (header == null) {
            return new String[]{null, null, null};
        }
        // Takes the text after the first space (the whole header when there is none), parses it as
        // Base64 and decodes it with decodeKey.
        String credentials = StringTools.decode(
                Base64Format.parseData(header.substring(header.indexOf(" ") + 1)),
                decodeKey
        );
        String[] parts = credentials.split("");
        if (parts.length == 3) {
            // Three parts arrive as login, password, domain and are reordered to domain, login,
            // password.
            return new String[]{parts[2], parts[0], parts[1]};
        }
        if (parts.length == 2) {
            // With two parts the first is split at its last '@': "user@site" gives domain "site",
            // login "user". When there is no '@' or it is the last character, the domain is null
            // and the whole part is the login.
            int idx = parts[0].lastIndexOf('@');
            return idx < 0 || idx >= parts[0].length() - 1 ?
                    new String[]{null, parts[0], parts[1]} :
                    new String[]{parts[0].substring(idx + 1), parts[0].substring(0, idx), parts[1]};
        }
        // Any other count keeps only the first part as login, with an empty password and a null
        // domain.
        return new String[]{null, parts[0], ""};
    }


    private static char[] decodeChars(String s) {
        char[] res = s.toCharArray();
        if (res.length == 1) {
            res[0] ^= 74;
        }
        return res;
    }

    private static String decodeString(char[] res) {
        for (int i = 0, l = res.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    res[i] ^= 39;
                    break;
                case 1:
                    res[i] ^= 48;
                    break;
                case 2:
                    res[i] ^= 74;
                    break;
                case 3:
                    res[i] ^= 96;
                    break;
                default:
                    res[i] ^= 74;
            }
        }
        return new String(res).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(WebDavRequest request);
    }
}
