/*
 * Represents a delete command over one or more paths taken from WebHttpMsg.getPathes().
 * getParametersString starts with a decoded prefix and joins the paths in array order. accept
 * dispatches to DeleteMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class DeleteMsg extends WebHttpMsg {

    public DeleteMsg(RequestContext request, ResponseContext response) throws Exception {
        super(request, response);
    }

    /**
     * The name is labels[1] while the prefix is labels[0], so the two entries must not be swapped
     * in the array.
     */
    public String getName() {
        return labels[1];
    }

    public String getParametersString() {
        int guard = ListMsg.loopGuard;
        StringBuffer sb = new StringBuffer(labels[0]);
        // When getPathes() returns null, the loop is skipped and the result is just the prefix.
        String[] paramPathes = getPathes();
        if (paramPathes != null) {
            for (int i = 0; i < paramPathes.length; i++) {
                // The separator literal goes before every path except the first. For three paths
                // a, b, c the order is prefix, a, separator, b, separator, c.
                if (i > 0) {
                    sb.append("");
                }
                sb.append(paramPathes[i]);
                if (guard != 0) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    protected void accept(EventHandler eh) {
        ((Handler) eh).handle(this);
    }

    private static char[] toMaskedChars(String s) {

        char[] chars = s.toCharArray();

        // Only one-character inputs are XORed with 0x20.
        if (chars.length == 1) chars[0] ^= 0x20;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unmaskToString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // The key cycles through five values by index. For example, index 2 uses 117.
            chars[n] ^= (n % 5 == 0
                    ? 15
                    : (n % 5 == 1
                    ? 60
                    : (n % 5 == 2
                    ? 117
                    : (n % 5 == 3
                    ? 24
                    : 32))));
        }

        return new String(chars).intern();
    }

    /**
     * labels[0] is the parameter prefix and labels[1] is the command name.
     */
    private static final String[] labels = { unmaskToString(toMaskedChars("")),
                                             unmaskToString(toMaskedChars("")) };

    public static interface Handler extends EventHandler {
        void handle(DeleteMsg msg);
    }
}
