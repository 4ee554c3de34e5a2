/*
 * Converts DeleteGroupMsg to and from a byte stream as two length-prefixed strings: the domain
 * name first, then the group name. Both strings use one charset name, computed at class load.
 * restore reads the strings in the same order and passes the caller's session and id to the
 * constructor.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteGroupMsg$Assembler implements ManagerMsgAssembler {

    private static final String groupNameEncoding =
            decodeLiteral(xorKeyChars(""));


    public int getMessageType() {
        return 0x35;
    }

    public Class getMessageClass() {
        return DeleteGroupMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DeleteGroupMsg deleteGroupMsg = (DeleteGroupMsg) msg;
        // Field order is part of the format. If these two writes were swapped without changing
        // restore, each name would be loaded into the other's field.
        LengthPrefixedIO.writeString(deleteGroupMsg.getDomainName(), groupNameEncoding, out);
        LengthPrefixedIO.writeString(deleteGroupMsg.getGroupName(), groupNameEncoding, out);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, groupNameEncoding);
        String groupName = LengthPrefixedIO.readString(in, groupNameEncoding);
        return new DeleteGroupMsg(sessionContext, id, domainName, groupName);
    }

    private static char[] xorKeyChars(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1) {
            // Only a one-character input is altered, XORed with 'V', which is 86, the same value
            // decodeLiteral uses at index 4.
            chars[0] ^= 'V';
        }
        return chars;
    }

    // Decodes an obfuscated literal with a rotating five-value XOR key.
    private static String decodeLiteral(char[] charArr) {
        for(int i = 0, n = charArr.length; n > i; ++i) {
            // The keys cycle by i % 5 through 'F', 'O', ' ', '}' and 86, so index 6 is XORed with
            // 'O'.
            charArr[i] ^= (char)(i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 86 : '}') : ' ') : 'O') : 'F');
        }
        return new String(charArr).intern();
    }
}
