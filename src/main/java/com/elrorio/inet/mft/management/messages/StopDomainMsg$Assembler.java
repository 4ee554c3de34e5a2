/*
 * Serializes StopDomainMsg as message type 111, whose only payload is the domain name. store
 * writes that name with LengthPrefixedIO.writeString, and restore reads it back with
 * LengthPrefixedIO.readString. Both calls get the same label as their second argument. Because the
 * name is the only field, the read must consume exactly what the write produced. label is filled
 * once, at class initialization, by prepare then decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 111;
    }

    public Class getMessageClass() {
        return StopDomainMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream) throws IOException {
        // The cast assumes msg is a StopDomainMsg; any other type throws ClassCastException.
        String s = ((StopDomainMsg) managermsg).getDomainName();
        LengthPrefixedIO.writeString(s, label, outputstream);
    }

    public ManagerMsg restore(ClientSessionContext clientsessioncontext, long l, InputStream inputstream) throws IOException {
        String s = LengthPrefixedIO.readString(inputstream, label);
        // The name just read goes to the constructor, which rejects null.
        return new StopDomainMsg(clientsessioncontext, l, s);
    }

    private static final String label;

    static {
        label = decrypt(prepare(""));
    }

    /**
     * Only a one-character input is changed. It is XORed with 0xb (11), the index-4 key, and then
     * with 48 at index 0.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 7 gives 7 % 5 = 2, which selects key 110.
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
