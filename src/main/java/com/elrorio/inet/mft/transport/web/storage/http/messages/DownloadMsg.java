/*
 * Represents a file download command whose path comes first from the inherited request parameter.
 * If that parameter is null, the path is recovered from the request URL through a UrlPathHelper
 * built at construction. getParametersString prefixes that path with a decoded label, and accept
 * dispatches to DownloadMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.EventHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DownloadMsg extends WebHttpMsg {

    /**
     * Built once per message from the underlying request, so the fallback lookup always reads the
     * request this message was created with.
     */
    private UrlPathHelper pathHelper;

    public DownloadMsg(RequestContext request, ResponseContext response) {
        super(request, response);
        this.pathHelper = new UrlPathHelper(request.getRequest());
    }

    public String getName() {
        return labels[0];
    }

    /**
     * The URL fallback runs only when super.getPath() is null, so a present but empty path
     * parameter is returned unchanged.
     */
    public String getPath() {
        String path = super.getPath();

        return path != null ? path
                : lookupPath();

    }

    public String getParametersString() {
        return labels[2] + getPath();
    }

    protected void accept(EventHandler eh) {
        ((Handler) eh).handle(this);
    }

    private String lookupPath() {
        try {
            // The second argument of URLDecoder.decode is the charset name in labels[1]. An
            // unsupported charset raises UnsupportedEncodingException, which makes this method
            // return null, so getPath can return null as well.
            String path = URLDecoder.decode(pathHelper.lookupPathForRequest(), labels[1]);
            // The result keeps only the text after the last match of the literal. If lastIndexOf
            // returns -1, the +1 makes the substring start at 0 and keep the whole decoded path.
            return path.substring(path.lastIndexOf("") + 1);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static char[] toMaskedChars(String s) {

        char[] chars = s.toCharArray();

        // Only single-character inputs get the 0x4d XOR.
        if (chars.length == 1) chars[0] ^= 0x4d;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unmaskToString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // The key is chosen by index % 5. For example, index 8 gives 3 and uses 56.
            chars[n] ^= (n % 5 == 0
                    ? 5
                    : (n % 5 == 1
                    ? 86
                    : (n % 5 == 2
                    ? 28
                    : (n % 5 == 3
                    ? 56
                    : 77))));
        }

        return new String(chars).intern();
    }

    /**
     * The order is fixed: labels[0] is the name, labels[1] is the charset passed to URLDecoder,
     * and labels[2] is the parameter prefix.
     */
    private static final String[] labels = { unmaskToString(toMaskedChars("")),
                                             unmaskToString(toMaskedChars("")),
                                             unmaskToString(toMaskedChars("")) };

    public static interface Handler extends EventHandler {
        void handle(DownloadMsg msg);
    }
}
