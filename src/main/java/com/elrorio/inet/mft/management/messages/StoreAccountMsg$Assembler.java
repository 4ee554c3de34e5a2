/*
 * Serializes StoreAccountMsg as message type 42. The domain name is written first, as a
 * length-prefixed string tagged with label, and the Account follows through XmlObjectAssembler.
 * restore reads the two parts back in the same order and passes them to the constructor with the
 * given context and id. The order is part of the wire format: swapping the steps on one side only
 * would make the other side misread the stream. label is set once at class initialization through
 * prepare and decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 42;
    }

    public Class getMessageClass() {
        return StoreAccountMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream) throws IOException {
        // The cast assumes msg is a StoreAccountMsg; any other type throws ClassCastException.
        StoreAccountMsg storeaccountmsg = (StoreAccountMsg) managermsg;
        String s = storeaccountmsg.getDomainName();
        LengthPrefixedIO.writeString(s, label, outputstream);
        Account account = storeaccountmsg.getAccount();
        // The Account is written after the name, so the XML begins exactly where the
        // length-prefixed string ends.
        XmlObjectAssembler.store(account, outputstream);
    }

    public ManagerMsg restore(ClientSessionContext clientsessioncontext, long l, InputStream inputstream) throws IOException {
        String s = LengthPrefixedIO.readString(inputstream, label);
        // If the stream holds an object that is not an Account, the cast throws
        // ClassCastException.
        Account account = (Account) XmlObjectAssembler.restore(inputstream);
        return new StoreAccountMsg(clientsessioncontext, l, s, account);
    }

    private static final String label;

    static {
        label = decrypt(prepare(""));
    }

    /**
     * A one-character input is XORed with 0x34 (52), the index-4 key, and then with 109 at index
     * 0.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Indexes 0 and 2 share key 109. For example, index 7 gives 7 % 5 = 2 and so uses 109.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
