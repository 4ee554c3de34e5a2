/*
 * Encodes GetLogMsg as a length-prefixed domain name followed by the line count as an unsigned
 * 32-bit value, and decodes the two in the same order. restore must read the fields exactly as
 * store writes them; swapping the calls on one side would misread the stream. The id is passed to
 * restore separately rather than read from this payload.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetLogMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 70;
    }

    public Class getMessageClass() {
        return GetLogMsg.class;
    }

    public void store(ManagerMsg ManagerMsg, OutputStream out) throws IOException {
        // No class check comes first, so a different ManagerMsg subclass raises ClassCastException
        // here.
        GetLogMsg msg = (GetLogMsg)ManagerMsg;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainNameTag, out);
        // The GetLogMsg constructor asserts that lines is non-negative, so widening it gives
        // writeUInt32 a value from 0 to 2147483647.
        UInt32.writeUInt32((long)msg.getLines(), out);
    }

    public ManagerMsg restore(ClientSessionContext sessionContext, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainNameTag);
        // A read value above 2147483647 wraps under the int cast, e.g. 4294967295 becomes -1, and
        // the constructor's greaterOrEqual(lines, 0) assertion then checks it.
        int lines = (int)UInt32.readUInt32(in);
        return new GetLogMsg(sessionContext, id, domainName, lines);
    }

    private static final String domainNameTag = decryptString(toXorChars(""));

    private static char[] toXorChars(String str) {
        char[] data = str.toCharArray();
        // A one-char input gets a net key of 37 ^ 32 = 5 from this XOR and the index-0 key.
        if (data.length == 1) data[0] ^= 32;
        return data;
    }

    // XORs each char with a key that cycles through five values
    private static String decryptString(char[] data) {
        for (int i = 0; data.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 32;
                    break;
            }
            data[i] ^= key;
        }

        return new String(data).intern();
    }
}
