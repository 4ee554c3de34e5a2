/*
 * Represents the parameterless hello message of the management protocol. It is built either from
 * an id read off the wire or with an id requested from the session. Its display name is computed
 * once in the static initializer by the two private helpers, which XOR characters with keys chosen
 * by position. No handler is ever dispatched for it, because accept has an empty body.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.event.EventHandler;

/**
 * Hello message without parameters.
 */
public class HelloMsg extends ManagerMsg {

    /**
     * Receiving side: HelloMsgAssembler.restore passes in the id that MessageChannel.readMessage
     * parsed from the frame header.
     */
    public static HelloMsg createIncoming(ClientSessionContext context, long msgId) {
        return new HelloMsg(context, msgId);
    }

    public static HelloMsg createOutgoing(ClientSessionContext context) {
        // Sending side: a GetIdRequest is fired on the session to obtain the id before the message
        // exists.
        return new HelloMsg(context, new GetIdRequest(context).fire().getId());
    }

    private static final String name;

    static {
        name = decodeToString(decodeToChars(""));
    }

    public HelloMsg(ClientSessionContext context, long msgId) {
        super(context, msgId);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * Empty body, so no event handler receives a callback for hello messages.
     */
    protected void accept(EventHandler h) {
    }

    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here with the same value that decodeToString uses for its
        // fifth key, before the per-position keys are applied.
        if (chars.length == 1) chars[0] ^= 0x17;
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            // The key is picked by index % 5, so indices 0, 5 and 10 share one key. The array is
            // rewritten in place, and the result is interned so that equal decoded strings share
            // one instance.
            switch (index % 5) {
                case 0:
                    key = (char) 109;
                    break;
                case 1:
                    key = (char) 88;
                    break;
                case 2:
                    key = (char) 126;
                    break;
                case 3:
                    key = (char) 70;
                    break;
                default:
                    key = (char) 23;
            }

            type[index] = (char) (c ^ key);
        }

        return new String(type).intern();
    }
}
