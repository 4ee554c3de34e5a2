/*
 * Serialises a GetAccessRulesMsg, message type 90, as just its domain name, written as a
 * length-prefixed string. restore reads the string back with the same key and builds the message
 * with the id supplied by the caller.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAccessRulesMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 90;
    }

    public Class getMessageClass() {
        return GetAccessRulesMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        GetAccessRulesMsg msg = (GetAccessRulesMsg) m;
        // The domain name is the only payload, so nothing else is written after it.
        LengthPrefixedIO.writeString(msg.getDomainName(), key, out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, key);
        return new GetAccessRulesMsg(context, id, domainName);
    }

    /**
     * Package-visible rather than private, so other classes in this package can read it. Both
     * store and restore pass it to LengthPrefixedIO.
     */
    static final String key = decode(prepare(""));

    /**
     * XORs the sole char with 68 only when the input has exactly one character. Otherwise the
     * array passes through unchanged.
     */
    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 68;
        return chars;
    }

    /**
     * XORs each char in place with the value chosen by i % 5, then interns the result.
     */
    private static String decode(char[] chars) {
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 2;
                case 1: yield 80;
                case 2: yield 99;
                case 3: yield 33;
                default: yield 68;
            };
        }
        return new String(chars).intern();
    }
}
