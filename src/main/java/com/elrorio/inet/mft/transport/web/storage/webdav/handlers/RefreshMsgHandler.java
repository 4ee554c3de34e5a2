/*
 * Serves refresh messages for a client session. handle(PayloadEvent2) stores the message class
 * under an attribute key and binds this object to the session. Each RefreshMsg that arrives is
 * then answered by rendering an applet view, built from a fixed name and the message, and the
 * message is marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {

    private static final String[] strings;

    static {
        strings = new String[2];
        strings[0] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
    }

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        // strings[1] is the attribute key, and strings[0] is the view name used in
        // handle(RefreshMsg).
        context.setAttribute(strings[1], RefreshMsg.class);
        context.bind(RefreshMsg.class, this);
    }

    public void handle(RefreshMsg msg) {
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        // No try or finally surrounds this call, so an exception from render propagates and
        // setHandled below is not reached.
        createAppletView(strings[0], msg).render(req, res);
        msg.setHandled();
    }

    /**
     * A one-char string is XORed with 79, and xorToString's index-0 key is also 79. Since 79 ^ 79
     * = 0, the char comes back unchanged.
     */
    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        return chars.length == 1 ? new char[]{(char) (chars[0] ^ 79)} : chars;
    }

    /**
     * Each char is XORed with the key for its index modulo 5. For example, index 6 gives 6 % 5 = 1
     * and uses 81. The result is interned.
     */
    private static String xorToString(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 79;
                    break;
                case 1:
                    chars[i] ^= 81;
                    break;
                case 2:
                    chars[i] ^= 26;
                    break;
                case 3:
                    chars[i] ^= 103;
                    break;
                default:
                    chars[i] ^= 79;
                    break;
            }
        }
        return new String(chars).intern();
    }

}
