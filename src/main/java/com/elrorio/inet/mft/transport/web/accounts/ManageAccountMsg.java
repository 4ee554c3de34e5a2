/*
 * Represents an account-management request as a message. It hands the request and response
 * contexts to its parent and reports a fixed name built once when the class loads. Its parameter
 * string is always empty. It dispatches itself by casting the given handler to its nested Handler
 * interface and calling handle with itself.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageAccountMsg extends AccountMsg {

    private static final String messageName;
    // XOR-decodes the obfuscated message name
    static {
        char[] t = "".toCharArray();
        if (t.length == 1) {
            t[0] ^= '_';
        }
        {
            int length = t.length;
            for (int i = 0; length > i; i++) {
                // Each character is XORed with one of five key characters picked by i % 5, so
                // positions 0 and 5 share the first key and position 4 uses the last.
                t[i] ^= ((i % 5) == 0 ? '\r' :
                         ((i % 5) == 1 ? 'P' :
                          ((i % 5) == 2 ? '7' :
                           ((i % 5) == 3 ? ':' :
                            '_')
                          )
                         )
                        );
            }
        }
        messageName = new String(t).intern();
    }


    public ManageAccountMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    public String getName() {
        return messageName;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The cast throws ClassCastException if the handler passed in does not implement
     * ManageAccountMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(ManageAccountMsg msg);
    }
}
