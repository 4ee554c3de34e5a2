/*
 * Serializes a GetWebConfigurationMsg, which has no payload. store writes nothing to the stream
 * and only passes the expected class and the message's runtime class to Assert.areEqual, with the
 * class-level key as third argument. restore reads nothing and constructs the message from the
 * context and id it is given, so both sides agree on an empty body.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load; its only use is as the third argument to Assert.areEqual in
     * store.
     */
    private static final String key;
    static {
        char[] ca=stringToChars("");
        key=decodeString(ca);
        ca = null;
    }

    public int getMessageType() {
        // Type code this assembler reports for its message class.
        return 10;
    }

    public Class getMessageClass() {
        return GetWebConfigurationMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
        // getClass() returns the exact runtime class, so an instance of a subclass would not equal
        // getMessageClass().
        Assert.areEqual(getMessageClass(), managerMsg.getClass(), key);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
        // The stream is left unread, consistent with store writing nothing.
        return new GetWebConfigurationMsg(context, id);
    }

    private static char[] stringToChars(String a){
        char[] result = a.toCharArray();
        // Only a one-char input is changed, XORed with the same value decodeString uses at
        // position 4.
        if (result.length == 1)
            result[0] ^= 68;
        return result;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, length = ca.length; i < length; i++) {
            // The XOR value depends on the index mod 5; for example, index 1 is XORed with 87.
            switch (i % 5) {
                case 0:
                    ca[i] ^= 84;
                    break;
                case 1:
                    ca[i] ^= 87;
                    break;
                case 2:
                    ca[i] ^= 109;
                    break;
                case 3:
                    ca[i] ^= 36;
                    break;
                default:
                    ca[i] ^= 68;
            }
        }
        return (new String(ca)).intern();
    }

}
