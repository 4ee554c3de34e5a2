/*
 * Serializes and rebuilds GetFailoverServiceConfigurationMsg, a message with no fields beyond its
 * id. store only checks the class of the instance it receives and writes no bytes. restore reads
 * nothing from the stream and builds the message from the session context and id it is given. The
 * assertion text is produced once, at class initialization, by passing toXorChars output to
 * decryptString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 26;
    }

    public Class getMessageClass() {
        return GetFailoverServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        // A subclass instance has a different getClass() result than getMessageClass(), so only a
        // GetFailoverServiceConfigurationMsg itself matches; nothing is written after the check.
        Assert.areEqual(getMessageClass(), msg.getClass(), typeMismatchMessage);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        return new GetFailoverServiceConfigurationMsg(sessionContext, id);
    }

    private static final String typeMismatchMessage = decryptString(toXorChars(""));

    /**
     * Only a one-char array is changed, by XOR with 109; any other length comes back as plain
     * toCharArray output.
     */
    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        if (data.length == 1) data[0] ^= 109;
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        // The key is picked by i % 5: in a 7-char array, indexes 5 and 6 give 0 and 1, so they
        // reuse keys 66 and 1.
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 109;
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
