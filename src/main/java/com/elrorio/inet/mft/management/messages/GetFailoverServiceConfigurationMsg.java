/*
 * Defines a manager message with no fields besides the id handled by ManagerMsg. createOutgoing
 * obtains that id by firing a GetIdRequest before constructing the message, while the public
 * constructor takes an id directly, as the assembler's restore does. getName and
 * getParametersString read a static string table built at class initialization. accept dispatches
 * by casting the given handler to GetFailoverServiceConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

@SuppressWarnings("UnusedDeclaration")
public class GetFailoverServiceConfigurationMsg extends ManagerMsg {

    public static GetFailoverServiceConfigurationMsg createOutgoing(ClientSessionContext context) {
        // The id is the getId() result of firing a GetIdRequest on the same context the message is
        // built with.
        return new GetFailoverServiceConfigurationMsg(context, new GetIdRequest(context).fire().getId());
    }

    public GetFailoverServiceConfigurationMsg(ClientSessionContext sessionContext, long id) {
        super(sessionContext, id);
    }
    
    @Override
    public String getName() {
        return messageStrings[1];
    }

    @Override
    public String getParametersString() {
        // Entry 1 serves as the name and entry 0 as the prefix here, and string concatenation
        // appends the long id as decimal text.
        return messageStrings[0] + id;
    }

    /**
     * The cast assumes the handler implements GetFailoverServiceConfigurationMsg$Handler; any
     * other EventHandler raises ClassCastException here.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((GetFailoverServiceConfigurationMsg$Handler)handler).handle(this);
    }

    private static final String[] messageStrings = {
		decryptString(toXorChars("")),
        decryptString(toXorChars("")),
    };

    /**
     * Only a one-char input is changed, by XOR with 22; decryptString then XORs index 0 with 126,
     * so that char ends up XORed with 126 ^ 22 = 104.
     */
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) data[0] ^= 22;
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 22;
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
