/*
 * A WebDAV message for get requests. It wraps the request and response contexts, reports a fixed
 * name built once at class load, and passes itself to any handler implementing the nested Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class GetMsg extends WebDavMsg {

    private static final String name;

    static {
        name = xorToString(xorChars(""));
    }

    /**
     * Declares Exception because the WebDavMsg constructor may throw; a failure there leaves no
     * message object.
     */
    public GetMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Casting selects GetMsg.Handler. A handler of another type fails with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /**
     * A one-char string is XORed with 66 and then with the index-0 key 6, so overall with 66 ^ 6 =
     * 68.
     */
    private static char[] xorChars(String s) {
        final char[] chars = s.toCharArray();
        return chars.length == 1 ? new char[]{(char) (chars[0] ^ 66)} : chars;
    }

    /**
     * The key depends on the index modulo 5. For example, index 2 uses 82. The result is interned.
     */
    private static String xorToString(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 6;
                    break;
                case 1:
                    chars[i] ^= 109;
                    break;
                case 2:
                    chars[i] ^= 82;
                    break;
                case 3:
                    chars[i] ^= 59;
                    break;
                default:
                    chars[i] ^= 66;
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * accept calls this method, so implementing it is how a handler receives get messages.
     */
    public static interface Handler extends EventHandler {
        void handle(GetMsg msg);
    }
}
