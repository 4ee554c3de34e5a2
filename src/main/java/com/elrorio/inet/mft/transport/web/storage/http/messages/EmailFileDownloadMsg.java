/*
 * Represents a download requested through an emailed file link. Unlike the other messages, it
 * passes a ClientSessionContext to WebHttpMsg and also holds a separate EventContext domain. The
 * file identifier is read from the request parameter PARAM_ID, and getParametersString renders it
 * after a decoded prefix.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class EmailFileDownloadMsg extends WebHttpMsg {

    private final EventContext domain;

    /**
     * domain must be non-null, because the Assert rejects null before the field is set.
     */
    public EmailFileDownloadMsg(ClientSessionContext ctx, RequestContext request, ResponseContext response, EventContext domain) {
        super(ctx, request, response);
        Assert.notNull(domain);
        this.domain = domain;
    }

    public String getName() {
        return labels[1];
    }

    public String getId() {
        // The parameter is read from requestContext on every call and is never cached.
        return requestContext.getParameter(PARAM_ID);
    }

    public EventContext getDomain() {
        return domain;
    }

    public String getParametersString() {
        // If the id is null, concatenation yields the prefix followed by "null".
        return labels[0] + getId();
    }

    protected void accept(EventHandler eh) {
        ((Handler) eh).handle(this);
    }

    private static char[] toMaskedChars(String s) {

        char[] chars = s.toCharArray();

        // Only one-character inputs are XORed with 0x1e.
        if (chars.length == 1) chars[0] ^= 0x1e;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unmaskToString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // Index 0 uses 90 and index 1 uses 88, and the pattern repeats every five characters.
            chars[n] ^= (n % 5 == 0
                    ? 90
                    : (n % 5 == 1
                    ? 88
                    : (n % 5 == 2
                    ? 108
                    : (n % 5 == 3
                    ? 78
                    : 30))));
        }

        return new String(chars).intern();
    }

    /**
     * Decoded at class initialization. It is the request parameter name that getId reads.
     */
    private static final String PARAM_ID = unmaskToString(toMaskedChars(""));

    /**
     * labels[0] is the parameter prefix and labels[1] is the command name.
     */
    private static final String[] labels = { unmaskToString(toMaskedChars("")),
                                             unmaskToString(toMaskedChars("")) };

    public static interface Handler extends EventHandler {
        void handle(EmailFileDownloadMsg msg);
    }
}
