/*
 * Defines a keystore request that carries only the id held by ManagerMsg. createOutgoing gets that
 * id by firing a GetIdRequest, and GetKeystoreMsg$Assembler.restore calls the public constructor
 * with an id it already has. getName and getParametersString read a two-entry string table filled
 * during class initialization. accept hands the message to a GetKeystoreMsg$Handler by casting the
 * given handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

@SuppressWarnings("UnusedDeclaration")
public class GetKeystoreMsg extends ManagerMsg {

    public static GetKeystoreMsg createOutgoing(ClientSessionContext sessionContext) {
        // Uses the id returned by firing a GetIdRequest on the same context the message is built
        // with.
        return new GetKeystoreMsg(sessionContext, new GetIdRequest(sessionContext).fire().getId());
    }

    public GetKeystoreMsg(ClientSessionContext sessionContext, long id) {
        super(sessionContext, id);
    }
    
    @Override
    public String getName() {
        // Entry 1 is the name and entry 0 the parameter prefix, the reverse of GetGroupsMsg's
        // layout.
        return messageStrings[1];
    }

    @Override
    public String getParametersString() {
        return messageStrings[0] + id;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((GetKeystoreMsg$Handler)handler).handle(this);
    }

    private static final String[] messageStrings = {
		decryptString(toXorChars("")),
        decryptString(toXorChars("")),
    };

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) data[0] ^= 93;
        // Only one-char input is changed: XOR with 93 here, then with 104 at index 0, a net key of
        // 104 ^ 93 = 53.
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 93;
                    break;
            }
            data[i] ^= key;
        }

        // intern returns the pooled instance, so equal results across the table share one String
        // object.
        return new String(data).intern();
    }
}
