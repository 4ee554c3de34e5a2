/*
 * Serializes and rebuilds StartFileIndexingMsg as message type 310, which has no payload. store
 * writes nothing and only passes the expected class, the message's actual class and label to
 * Assert.areEqual. restore ignores the stream and builds a message from the context and id
 * supplied by the caller. label is filled once, at class initialization, by prepare followed by
 * decrypt.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartFileIndexingMsg$Assembler implements ManagerMsgAssembler {

    /**
     * The type number that a receiver maps back to this assembler.
     */
    public int getMessageType() {
        return 310;
    }

    public Class getMessageClass() {
        return StartFileIndexingMsg.class;
    }

    public void store(ManagerMsg managermsg, OutputStream outputstream) throws IOException {
        Assert.areEqual(getMessageClass(), managermsg.getClass(), label);
    }

    public ManagerMsg restore(ClientSessionContext clientsessioncontext, long l, InputStream inputstream) throws IOException {
        // No bytes are read, which keeps restore in step with store, which writes none.
        return new StartFileIndexingMsg(clientsessioncontext, l);
    }

    private static final String label;

    static {
        label = decrypt(prepare(""));
    }

    /**
     * A one-character input is XORed with 0x54 (84), equal to decrypt's index-4 key, and then with
     * 109 at index 0. Any other length passes through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions. For example, index 8 gives 8 % 5 = 3, which
            // selects key 53.
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
