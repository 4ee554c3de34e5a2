/*
 * Writes and reads the payload of GetGroupsMsg, a single domain name string handled by
 * LengthPrefixedIO. store and restore pass the same domainNameTag to writeString and readString.
 * Any field added to one method must be added in the same position to the other. The message id is
 * not part of this payload; restore receives it as a parameter.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetGroupsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 50;
    }

    public Class getMessageClass() {
        return GetGroupsMsg.class;
    }

    public void store(ManagerMsg ManagerMsg, OutputStream out) throws IOException {
        // No class check precedes this cast, so passing any other ManagerMsg subclass raises
        // ClassCastException.
        GetGroupsMsg msg = (GetGroupsMsg)ManagerMsg;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainNameTag, out);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        // The string read here goes straight to the GetGroupsMsg constructor, which runs
        // Assert.notNull on it.
        String domainName = LengthPrefixedIO.readString(in, domainNameTag);
        return new GetGroupsMsg(sessionContext, id, domainName);
    }

    private static final String domainNameTag = decryptString(toXorChars(""));

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // A one-char input is XORed with 90 here and again with decryptString's index-0 key 38, a
        // net XOR of 38 ^ 90 = 124.
        if (data.length == 1) data[0] ^= 90;
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 90;
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
