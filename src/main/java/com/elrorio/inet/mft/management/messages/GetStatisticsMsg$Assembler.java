/*
 * Serializes and rebuilds a GetStatisticsMsg. store writes its domain name as one string through
 * LengthPrefixedIO, and restore reads one string back and constructs the message with the given
 * context and id. Both directions pass the same class-level key, computed once in the static
 * block, so reader and writer stay consistent.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetStatisticsMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load through stringToChars and decodeString; shared by store and
     * restore.
     */
    private static final String key;
    static {
        char[] ca=stringToChars("");
        key=decodeString(ca);
        ca = null;
    }

    public int getMessageType() {
        return 80;
    }

    public Class getMessageClass() {
        return GetStatisticsMsg.class;
    }

    public void store(ManagerMsg managerMsg, OutputStream os) throws IOException {
        // The cast is unchecked, so only a GetStatisticsMsg may be passed or a ClassCastException
        // is thrown.
        LengthPrefixedIO.writeString(((GetStatisticsMsg) managerMsg).getDomainName(), key, os);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
        // Consumes exactly the one string store writes; changing either side alone would misalign
        // the stream.
        String domainName = LengthPrefixedIO.readString(is, key);
        return new GetStatisticsMsg(context, id, domainName);
    }

    private static char[] stringToChars(String a){
        char[] result = a.toCharArray();
        // Only a one-char input is altered, using the same XOR value as position 4 in
        // decodeString.
        if (result.length == 1)
            result[0] ^= 125;
        return result;
    }

    private static String decodeString(char[] ca) {
        for (int i = 0, length = ca.length; i < length; i++) {
            // Each char is XORed with a value chosen by its index mod 5; for example, index 8
            // gives 8 % 5 = 3, so the char is XORed with 29.
            switch (i % 5) {
                case 0:
                    ca[i] ^= 41;
                    break;
                case 1:
                    ca[i] ^= 5;
                    break;
                case 2:
                    ca[i] ^= 102;
                    break;
                case 3:
                    ca[i] ^= 29;
                    break;
                default:
                    ca[i] ^= 125;
            }
        }
        return (new String(ca)).intern();
    }

}
