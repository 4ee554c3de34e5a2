/*
 * Represents a change-directory command. Its name and parameter prefix are decoded labels, the
 * parameter text appends the path resolved by WebHttpMsg.getPath(), and accept dispatches to
 * CwdMsg.Handler. CdupMsg builds on this class by setting a path parameter in the request before
 * construction.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class CwdMsg extends WebHttpMsg {

    public CwdMsg(RequestContext request, ResponseContext response) throws Exception {
        super(request, response);
    }

    public String getName() {
        return labels[0];
    }

    public String getParametersString() {
        // If getPath() returns null, string concatenation produces the prefix followed by "null".
        return labels[1] + getPath();
    }

    protected void accept(EventHandler eh) {
        ((Handler) eh).handle(this);
    }

    private static char[] toMaskedChars(String s) {

        char[] chars = s.toCharArray();

        // Only a single-character input is XORed with 0x22.
        if (chars.length == 1) chars[0] ^= 0x22;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unmaskToString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // Position n is XORed with the key for n % 5. For example, index 5 wraps to 0 and uses
            // 16.
            chars[n] ^= (n % 5 == 0
                    ? 16
                    : (n % 5 == 1
                    ? 30
                    : (n % 5 == 2
                    ? 95
                    : (n % 5 == 3
                    ? 96
                    : 34))));
        }

        return new String(chars).intern();
    }

    /**
     * labels[0] is the command name and labels[1] is the parameter prefix, both decoded once at
     * class load.
     */
    private static final String[] labels = { unmaskToString(toMaskedChars("")),
                                             unmaskToString(toMaskedChars("")) };

    public static interface Handler extends EventHandler {
        void handle(CwdMsg msg);
    }
}
