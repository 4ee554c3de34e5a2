/*
 * Acknowledgement message that carries only an id; OkMsgAssembler restores it under type 3. It has
 * two dispatch paths. The channel-aware accept casts the handler to OkMsg$OKMessageHandler and
 * passes the channel along. The EventHandler accept casts to OkMsg$Handler instead. The name and
 * the parameter label come from a two-entry strings table built when the class loads.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.event.EventHandler;

public class OkMsg extends ManagerMsg {

    private static final String[] strings;

    static {
        String[] values = new String[]{decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))};
        strings = values;
    }

    public OkMsg(ClientSessionContext context, long msgId) {
        super(context, msgId);
    }

    /**
     * A handler of any other type throws ClassCastException. Exceptions thrown by handle propagate
     * to the caller.
     */
    public void accept(ManagerMsg$MessageHandler handler, MessageChannel channel) throws Exception {
        ((OkMsg$OKMessageHandler) handler).handle(this, channel);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // A label followed by the numeric id.
        return strings[0] + this.id;
    }

    protected void accept(EventHandler h) {
        ((OkMsg$Handler) h).handle(this);
    }

    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get an extra XOR with 39 first.
            chars[0] ^= 39;
        }

        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 39;
            }

            type[index] = (char) (c ^ key);
        }

        return (new String(type)).intern();
    }

}
