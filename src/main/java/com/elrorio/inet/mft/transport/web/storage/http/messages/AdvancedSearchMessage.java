/*
 * Represents an advanced-search command as a web message. The request and response contexts go to
 * WebMsg, getName reports a decoded command name, and no parameter text is rendered. accept
 * dispatches the message to a Handler, so whatever event handler the framework passes in must
 * implement this class's Handler interface.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class AdvancedSearchMessage extends WebMsg {
    public AdvancedSearchMessage(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return commandName;
    }

    @Override
    public String getParametersString() {
        // Returns a literal from the code instead of reading any request parameter.
        return "";
    }

    @Override
    public void accept(EventHandler eh) {
        ((Handler) eh).handle(this);
    }

    private static char[] toScrambledChars(String raw) {

        char[] chars = raw.toCharArray();

        // Only a single-character input is XORed with 0x62 here. Any other length is returned
        // untouched.
        if (chars.length == 1) chars[0] ^= 0x62;

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String unscrambleString(char[] chars) {

        int len = chars.length;

        for (int n = 0; n < len; n++) {

            // Each char is XORed with a key picked by index % 5. For example, index 6 gives 1 and
            // uses key 34.
            chars[n] ^= (n % 5 == 0
                    ? 127
                    : (n % 5 == 1
                    ? 34
                    : (n % 5 == 2
                    ? 107
                    : (n % 5 == 3
                    ? 94
                    : 98))));
        }

        return new String(chars).intern();
    }

    /**
     * Decoded once at class initialization and returned by getName on every call.
     */
    private static final String commandName = unscrambleString(toScrambledChars(""));

    public static interface Handler extends EventHandler {
        void handle(AdvancedSearchMessage msg);
    }
}
