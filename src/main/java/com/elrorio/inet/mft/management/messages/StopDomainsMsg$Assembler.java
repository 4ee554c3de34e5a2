/*
 * Serializes and rebuilds StopDomainsMsg as message type 113, which has no payload. store emits no
 * bytes and only passes the expected class, the message's runtime class and label to
 * Assert.areEqual. restore reads nothing and constructs the message from the provided context and
 * id. label is set once, during class initialization, by prepare and decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainsMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Type 113, one above StartDomainsMsg's 112 and two above StopDomainMsg's 111.
     */
    public int getMessageType() {
        return 113;
    }

    public Class getMessageClass() {
        return StopDomainsMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream) throws IOException {
        Assert.areEqual(getMessageClass(), managermsg.getClass(), label);
    }

    public ManagerMsg restore(ClientSessionContext clientsessioncontext, long l, InputStream inputstream) throws IOException {
        // The stream is not read, which keeps restore in step with store, which writes nothing.
        return new StopDomainsMsg(clientsessioncontext, l);
    }

    private static final String label;

    static {
        label = decrypt(prepare(""));
    }

    /**
     * A single character is XORed with 0x52 (82), equal to the index-4 key, and then with 110 at
     * index 0. Longer or empty input is returned as is.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x52;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // For example, index 8 gives 8 % 5 = 3, which selects key 4.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
