/*
 * Serializes and rebuilds StartDomainsMsg as message type 112, which has no payload. store writes
 * no bytes to the stream. It only passes the expected class, the message's runtime class and label
 * to Assert.areEqual. restore reads nothing from the stream and builds the message from the
 * session context and id it is handed. label is computed once, when the class is initialized, by
 * running prepare and then decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainsMsg$Assembler implements ManagerMsgAssembler {

    /**
     * The number a receiver uses to pick this assembler for an incoming message.
     */
    public int getMessageType() {
        return 112;
    }

    public Class getMessageClass() {
        return StartDomainsMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream) throws IOException {
        Assert.areEqual(getMessageClass(), managermsg.getClass(), label);
    }

    public ManagerMsg restore(ClientSessionContext clientsessioncontext, long l, InputStream inputstream) throws IOException {
        // The input stream is left untouched, because store wrote nothing after the header.
        return new StartDomainsMsg(clientsessioncontext, l);
    }

    private static final String label;

    static {
        label = decrypt(prepare(""));
    }

    /**
     * Returns the input's characters unchanged unless there is exactly one. A single character is
     * XORed with 6, the same value as decrypt's index-4 key, and then with 27 when decrypt handles
     * index 0.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters. For example, index 7 gives 7 % 5 = 2, which
            // selects key 93.
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
