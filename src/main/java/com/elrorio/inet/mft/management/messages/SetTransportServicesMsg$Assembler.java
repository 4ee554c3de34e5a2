/*
 * Serialises SetTransportServicesMsg as message type 134 in three fields. First comes the domain
 * name as a length-prefixed string keyed by domainKey, then the descriptor array, then the
 * configuration array, each array written as one XML object. restore reads them back in the same
 * order and casts each XML object to its array type, so reordering only one of the two methods
 * breaks the stream.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg$Assembler implements ManagerMsgAssembler {

    private static final String domainKey = xorDecode(toKeyChars(""));

    public int getMessageType() {
        return 134;
    }

    public Class getMessageClass() {
        return SetTransportServicesMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        SetTransportServicesMsg msg = (SetTransportServicesMsg) m;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainKey, out);
        XmlObjectAssembler.store(msg.getDescriptors(), out);
        XmlObjectAssembler.store(msg.getConfigurations(), out);
    }

    public ManagerMsg restore(ClientSessionContext cc, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainKey);
        // The stored object must be an array of exactly this type; a single ServiceDescriptor
        // would throw ClassCastException.
        ServiceDescriptor[] descriptors =
                (ServiceDescriptor[]) XmlObjectAssembler.restore(in);
        Configuration[] configurations =
                (Configuration[]) XmlObjectAssembler.restore(in);
        return new SetTransportServicesMsg(cc, id, domainName, descriptors, configurations);
    }

    /**
     * Only a one-character input is XORed, with 0x2e, before xorDecode.
     */
    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x2e;
        }
        return keys;
    }

    /**
     * The key for index i depends on i % 5; for example, index 3 uses 0x71.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x18 : (i % 5) == 1 ? 0x0d :
                    (i % 5) == 2 ? 0x11 : (i % 5) == 3 ? 0x71 : 0x2e;
        return new String(chars).intern();
    }
}
