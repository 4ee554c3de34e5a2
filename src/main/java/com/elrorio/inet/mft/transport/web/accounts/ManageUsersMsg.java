/*
 * Represents the request for the user-management page as a message. It is built from request and
 * response contexts and named by a string computed once at class load. accept dispatches it to a
 * ManageUsersMsg.Handler. getDomain reaches the Domain two enclosing levels above the message's
 * context.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class ManageUsersMsg extends AccountMsg {

    private static final String messageName;
    // XOR-decodes the obfuscated message name
    static {
        char[] t = "".toCharArray();
        if (t.length == 1) {
            t[0] ^= 'p';
        }
        {
            int length = t.length;
            for (int i = 0; length > i; i++) {
                // Each character is XORed with a key chosen by i % 5, cycling through five values,
                // so index 5 reuses the key of index 0.
                t[i] ^= ((i % 5) == 0 ? 'z' :
                         ((i % 5) == 1 ? 'v' :
                          ((i % 5) == 2 ? 'h' :
                           ((i % 5) == 3 ? '}' :
                            'p')
                          )
                         )
                        );
            }
        }
        messageName = new String(t).intern();
    }

    public ManageUsersMsg(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    public String getName() {
        return messageName;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * Throws ClassCastException if the handler does not implement ManageUsersMsg.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public Domain getDomain() {
        // Walks up two enclosing contexts; the cast fails with ClassCastException if the context
        // at that level is not a Domain.
        return (Domain)getContext().getEnclosedContext().getEnclosedContext();
    }

    public void getSortOrder() {
    }

    public static interface Handler extends EventHandler {
        void handle(ManageUsersMsg msg);
    }
}
