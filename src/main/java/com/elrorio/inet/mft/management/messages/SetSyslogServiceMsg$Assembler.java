/*
 * Serialises SetSyslogServiceMsg as message type 200: first the domain name as a length-prefixed
 * string keyed by domainKey, then the service descriptor as an XML object. restore must read the
 * two fields in exactly that order, because the stream carries no field tags. The key string is
 * built once at class load by toKeyChars and xorDecode.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Passed to both writeString and readString, so the writing side and the reading side must use
     * the same value.
     */
    private static final String domainKey = xorDecode(toKeyChars(""));

    public int getMessageType() {
        return 200;
    }

    public Class getMessageClass() {
        return SetSyslogServiceMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        SetSyslogServiceMsg msg = (SetSyslogServiceMsg) m;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainKey, out);
        XmlObjectAssembler.store(msg.getDescriptor(), out);
    }

    public ManagerMsg restore(ClientSessionContext cc, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainKey);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
        return new SetSyslogServiceMsg(cc, id, domainName, descriptor);
    }

    /**
     * Only a single-character input is changed, by XOR with 0x27.
     */
    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x27;
        }
        return keys;
    }

    /**
     * Cycles the XOR key by i % 5 over five values, so index 4 and index 9 both use 0x27.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x2b : (i % 5) == 1 ? 0x6d :
                    (i % 5) == 2 ? 0x61 : (i % 5) == 3 ? 0x50 : 0x27;
        return new String(chars).intern();
    }
}
