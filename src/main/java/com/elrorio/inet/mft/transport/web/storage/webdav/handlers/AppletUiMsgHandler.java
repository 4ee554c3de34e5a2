/*
 * Registers itself for AppletUiMsg on a client session and renders the applet page for each such
 * message. The payload event stores AppletUiMsg.class under two session keys and binds this
 * instance as the handler. Each message is rendered through the inherited createAppletView.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg.Handler {

    /**
     * Holds two session attribute keys and the view name, built by this class's own helpers, whose
     * keys differ from the superclass's.
     */
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public void handle(PayloadEvent2 pe) {
        ClientSessionContext csc = pe.getPayload();
        csc.setAttribute(STRINGS[0],AppletUiMsg.class);
        csc.setAttribute(STRINGS[1], AppletUiMsg.class);

        // Binding comes after the attributes are set, so both are in place once a message is
        // dispatched here.
        csc.bind(AppletUiMsg.class,this);
    }

    public void handle(AppletUiMsg msg) {
        try {
            // Exceptions from building or rendering the view propagate to the caller after the
            // finally block runs.
            createAppletView(STRINGS[2],msg).render(msg.getRequest(),msg.getResponse());
        } finally {
            // The message is marked handled whether rendering succeeds or throws.
            msg.setHandled();
        }
    }

    /**
     * First step of decoding an obfuscated string literal.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string literal.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
