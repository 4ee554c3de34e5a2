/*
 * Moves a signed-in user to another interface. The current authentication is kept while the HTTP
 * session is invalidated, then set back on the request context. A redirect is then rendered,
 * carrying the domain, the user name and two fixed name/value pairs as parameters.
 * handle(PayloadEvent2) must bind this object to the client session first, so that SwitchUiMsg
 * events reach handle(SwitchUiMsg). All eight names are built once in the static block.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    private static final String[] strings;

    static {
        strings = new String[8];
        strings[0] = xorToString(xorChars(""));
        strings[1] = xorToString(xorChars(""));
        strings[2] = xorToString(xorChars(""));
        strings[3] = xorToString(xorChars(""));
        strings[4] = xorToString(xorChars(""));
        strings[5] = xorToString(xorChars(""));
        strings[6] = xorToString(xorChars(""));
        strings[7] = xorToString(xorChars(""));
    }

    @Override
    public void handle(PayloadEvent2 event) {
        ClientSessionContext context = event.getPayload();
        context.setAttribute(strings[0], SwitchUiMsg.class);
        context.bind(SwitchUiMsg.class, this);
    }

    public void handle(SwitchUiMsg msg) {
        // The token is read before the session is invalidated, so it survives the session's end.
        // If the token is null, auth.getDomain() below throws NullPointerException.
        AuthToken auth = msg.getRequestContext().getAuthentication();
        msg.getRequest().getSession().invalidate();
        // the browser's next session keeps the sign-in for the other interface: no password in the redirection
        msg.getRequestContext().setAuthentication(auth);
        // strings[7] is the redirect target. The four objects added next become its parameters;
        // one value, strings[0], is also the key used in the session attribute.
        View view = new RedirectView(strings[7]);
        view.addObject(strings[1], auth.getDomain());
        view.addObject(strings[5], auth.getUsername());
        view.addObject(strings[4], strings[0]);
        view.addObject(strings[2],strings[3]);
        // Rendering happens before setHandled, and nothing here catches a failure from render.
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        // A one-char string is XORed with 78 and then with the index-0 key 23, so overall with 78
        // ^ 23 = 89. Other lengths pass through unchanged.
        return chars.length == 1 ? new char[]{(char) (chars[0] ^ 78)} : chars;
    }

    /**
     * Each char is XORed with the key for its index modulo 5. For example, index 4 falls to the
     * default case and uses 78. The result is interned.
     */
    private static String xorToString(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 23;
                    break;
                case 1:
                    chars[i] ^= 28;
                    break;
                case 2:
                    chars[i] ^= 123;
                    break;
                case 3:
                    chars[i] ^= 75;
                    break;
                default:
                    chars[i] ^= 78;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
