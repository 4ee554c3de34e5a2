/*
 * Represents a directory listing command. It inherits path handling and the parameter string from
 * WebHttpMsg, reports a decoded command name, and dispatches to ListMsg.Handler through accept. It
 * also declares the public static counter loopGuard, which DeleteMsg, EmailFileGenerateMsg and
 * EmailFileMsg read.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ListMsg extends WebHttpMsg {
    public static int loopGuard;

    public ListMsg(RequestContext request, ResponseContext response) throws Exception {
        super(request, response);
    }

    public String getName() {
        return commandName;
    }

    protected void accept(EventHandler eh) {
        ((Handler) eh).handle(this);
    }

    private static char[] toMaskedChars(String s) {

        char[] chars = s.toCharArray();

        // Only a single-character input is XORed with 0x71.
        if (chars.length == 1) chars[0] ^= 0x71;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unmaskToString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // The key is chosen by index % 5. For example, index 4 uses 113 and index 5 wraps back
            // to 78.
            chars[n] ^= (n % 5 == 0
                    ? 78
                    : (n % 5 == 1
                    ? 84
                    : (n % 5 == 2
                    ? 91
                    : (n % 5 == 3
                    ? 116
                    : 113))));
        }

        return new String(chars).intern();
    }

    /**
     * Decoded once at class initialization and returned by getName.
     */
    private static final String commandName = unmaskToString(toMaskedChars(""));

    public static interface Handler extends EventHandler {
        void handle(ListMsg msg);
    }
}
