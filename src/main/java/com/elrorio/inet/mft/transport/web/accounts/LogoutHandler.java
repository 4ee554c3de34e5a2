/*
 * Registers itself for LogoutMsg when a client session event arrives, and then carries out logout
 * for that session. handle(LogoutMsg) first reads the redirect target from the session, then
 * closes the request context's session, invalidates the servlet session, renders a redirect and
 * marks the message handled. One instance can be bound to many sessions because it keeps no
 * per-session fields.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.util.StringTools;

public class LogoutHandler implements ConnectionEventHandler3, LogoutMsg.Handler {

    private static final String DEFAULT_URL = "";

    /**
     * strings[0] is the session attribute that holds the redirect URL, and strings[1] the
     * attribute key under which the LogoutMsg class is registered.
     */
    private static final String[] strings = {xorToString(xorChars("")), xorToString(xorChars(""))};

    /**
     * Runs per session event: it records the message class under its key and binds this handler
     * for it.
     */
    public void handle(PayloadEvent2 event) {
        ClientSessionContext sessionContext = event.getPayload();
        sessionContext.setAttribute(strings[1], LogoutMsg.class);
        sessionContext.bind(LogoutMsg.class, this);
    }

    public void handle(LogoutMsg message) {
        // The URL is read before the session is closed and invalidated, so the lookup happens
        // while the session is still open.
        String redirectUrl = getRedirectUrl(message.getSession());
        message.getRequestContext().closeSession();
        message.getRequest().getSession().invalidate();
        (new RedirectView(redirectUrl)).render(message.getRequest(), message.getResponse());
        // Marked handled only after the redirect has been rendered.
        message.setHandled();
    }

    private String getRedirectUrl(ClientSessionContext sessionContext) {
        String url = (String) sessionContext.getAttribute(strings[0]);
        // Falls back to DEFAULT_URL whenever StringTools.isValidString rejects the stored value.
        return StringTools.isValidString(url) ? url : DEFAULT_URL;
    }

    /**
     * Only a one-character input is changed, by XOR with 0x2e (46).
     */
    private static char[] xorChars(String clues) {
        char[] nextClueChars = clues.toCharArray();
        if (nextClueChars.length == 1) {
            nextClueChars[0] ^= 0x2e;
        }

        return nextClueChars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String xorToString(char[] mask) {
        // Index-cycled XOR in place; index 1 uses key 48 and index 6 (6 % 5 = 1) uses it again.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 46;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        return new String(mask).intern();
    }
}
