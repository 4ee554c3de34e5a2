/*
 * Reuses every parameter getter of AddVirtualPathMsg for the edit-virtual-path request and changes
 * only the name and the dispatch. Because accept casts to EditVirtualPathMsg.Handler, a handler
 * that implements only the parent's Handler gets a ClassCastException for this message.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class EditVirtualPathMsg extends AddVirtualPathMsg {

    /**
     * This private field is what the getName override returns; the parent's private strings array
     * is not reachable from here.
     */
    private static final String name = decodeString(encodeChars(""));

    public EditVirtualPathMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x30 (48).
     */
    private static char[] encodeChars(String obj) {
        char[] chars = obj.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] mask) {
        // Index-cycled XOR in place on the given array; index 2 uses key 19 and index 7 (7 % 5 =
        // 2) uses it again.
        int l = mask.length;

        for (int i = 0; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 48;
                    break;
            }
            mask[i] = (char) (mask[i] ^ key);
        }

        return new String(mask).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(EditVirtualPathMsg msg);
    }
}
