/*
 * Represents a logout request with no parameters of its own: it supplies only a name and an empty
 * parameter summary. accept routes it to LogoutMsg.Handler, which LogoutHandler implements and
 * binds per session.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class LogoutMsg extends AccountMsg {

    private static final String name = decodeString(encodeChars(""));

    public LogoutMsg(RequestContext requestContext, ResponseContext response) {
        super(requestContext, response);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        // Logout carries no request parameters, so there is nothing to summarize.
        return "";
    }

    /**
     * The cast requires the bound handler to implement LogoutMsg.Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x19 (25).
     */
    private static char[] encodeChars(String clues) {
        char[] clueChars = clues.toCharArray();
        if (clueChars.length == 1) {
            clueChars[0] ^= 0x19;
        }

        return clueChars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] mask) {
        // Index-cycled XOR in place; index 6 gives 6 % 5 = 1 and key 55.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 25;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        return new String(mask).intern();
    }

    /**
     * LogoutHandler is the implementation in this package.
     */
    public static interface Handler extends EventHandler {
        void handle(LogoutMsg msg);
    }
}
