/*
 * Encodes and decodes GetLicenseMsg, which has no payload of its own. store only asserts that the
 * message is exactly a GetLicenseMsg and writes no bytes. restore reads nothing and builds the
 * message from the context and id passed to it. The assertion text is computed once during class
 * initialization from toXorChars and decryptString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLicenseMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        // A constant message type; neither store nor restore puts it on the stream.
        return 16;
    }

    public Class getMessageClass() {
        return GetLicenseMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        // A subclass instance fails to match because its getClass() differs from
        // getMessageClass().
        Assert.areEqual(getMessageClass(), msg.getClass(), typeMismatchMessage);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        // The stream is not read here, mirroring store, which writes nothing.
        return new GetLicenseMsg(sessionContext, id);
    }

    private static final String typeMismatchMessage = decryptString(toXorChars(""));

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // Net key for a one-char input: 50 here, then 109 at index 0, giving 109 ^ 50 = 95.
        if (data.length == 1) data[0] ^= 50;
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 50;
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
