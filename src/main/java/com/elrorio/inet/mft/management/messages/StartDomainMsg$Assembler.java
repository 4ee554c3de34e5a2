/*
 * Serialises StartDomainMsg as message type 110, whose payload is only the domain name as a
 * length-prefixed string keyed by domainKey. restore reads that one string and rebuilds the
 * message with the caller's session context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Built once when the class loads and passed to both store and restore, so the two sides use
     * the same value.
     */
    private static final String domainKey = xorDecode(toKeyChars(""));

    public int getMessageType() {
        return 110;
    }

    public Class getMessageClass() {
        return StartDomainMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        StartDomainMsg msg = (StartDomainMsg) m;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainKey, out);
    }

    public ManagerMsg restore(ClientSessionContext cc, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainKey);
        return new StartDomainMsg(cc, id, domainName);
    }

    /**
     * Returns the string's chars, XORing the char with 0x0c only when there is exactly one.
     */
    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x0c;
        }
        return keys;
    }

    /**
     * XORs each char in place with a five-value key cycled by index, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x02 : (i % 5) == 1 ? 0x2c :
                    (i % 5) == 2 ? 0x7b : (i % 5) == 3 ? 0x0d : 0x0c;
        return new String(chars).intern();
    }
}
