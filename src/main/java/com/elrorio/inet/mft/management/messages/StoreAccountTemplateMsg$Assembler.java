/*
 * Converts StoreAccountTemplateMsg to and from a stream under message type 44. store writes the
 * domain name through LengthPrefixedIO with domainTag, then the account template through
 * XmlObjectAssembler. restore reads the same two fields in the same order and rebuilds the message
 * with the context and id it is handed, which are not part of this payload.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.AccountTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountTemplateMsg$Assembler
    implements ManagerMsgAssembler {

    public int getMessageType() {
        return 44;
    }

    public Class getMessageClass() {
        return StoreAccountTemplateMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        // A message of any other ManagerMsg subtype fails this cast with ClassCastException, and
        // the field order written here is the order restore reads.
        StoreAccountTemplateMsg msg = (StoreAccountTemplateMsg) message;
        LengthPrefixedIO.writeString(msg.getDomainName(), domainTag, out);
        XmlObjectAssembler.store(msg.getTemplate(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        String domainName = LengthPrefixedIO.readString(in, domainTag);
        AccountTemplate template = (AccountTemplate) XmlObjectAssembler.restore(in);
        return new StoreAccountTemplateMsg(context, id, domainName, template);
    }

    private static final String domainTag = decodeString(prepareChars(""));

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        // toCharArray returns a new array, so the in-place XOR in decodeString never alters the
        // literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x44;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index: position 7 gives 7 % 5 = 2 and takes the third key.
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
