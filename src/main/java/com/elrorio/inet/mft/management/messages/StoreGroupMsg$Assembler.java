/*
 * Moves StoreGroupMsg to and from a stream under message type 52. The domain name goes first
 * through LengthPrefixedIO with domainTag, then the group through XmlObjectAssembler. restore
 * reads them back in that order before building a message with the supplied context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Group;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreGroupMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 52;
    }

    public Class getMessageClass() {
        return StoreGroupMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // Another ManagerMsg subtype fails this cast, and reordering the two writes would no
        // longer match the order restore reads them in.
        StoreGroupMsg msg = (StoreGroupMsg) message;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainTag, out);
        XmlObjectAssembler.store(msg.getGroup(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainTag);
        // A payload that does not restore to a Group fails the cast with ClassCastException.
        Group group = (Group) XmlObjectAssembler.restore(in);
        return new StoreGroupMsg(context, id, domainName, group);
    }

    /**
     * Built once at class initialisation and shared by both directions, so store and restore pass
     * the same tag.
     */
    private static final String domainTag = decodeString(prepareChars(""));

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 6 gives 6 % 5 = 1 and selects the second key.
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
