/*
 * Serializes and restores the hello message for MessageChannel under message type 1. Hello carries
 * no payload: store writes nothing after checking the class, and restore ignores the stream and
 * builds the message from the header id alone. A hello frame is therefore a 4-byte length, a
 * 4-byte type and a 4-byte id, 12 bytes in total.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelloMsgAssembler implements ManagerMsgAssembler {

    private final static String assertMessage;


    static {
        assertMessage = decodeToString(decodeToChars(""));
    }

    public int getMessageType() {
        // MessageChannel.writeMessage writes this as the first UInt32 after the length. It must
        // differ from the other assemblers' codes, for example 3 for OkMsg.
        return 1;
    }

    public Class getMessageClass() {
        return HelloMsg.class;
    }

    public void store(ManagerMsg msg,
                      OutputStream o)
            throws IOException {
        // This only checks that the message class is exactly HelloMsg, so a subclass fails.
        // Nothing is written to o.
        Assert.areEqual(getMessageClass(), msg.getClass(), assertMessage);
    }

    public ManagerMsg restore(ClientSessionContext context, long msgId, InputStream i) throws IOException {
        // The stream is never read, so any payload bytes that follow the id in the frame are
        // ignored.
        return HelloMsg.createIncoming(context, msgId);
    }


    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character inputs get an extra XOR with 0x62 before the position keys in
        // decodeToString are applied.
        if (chars.length == 1) chars[0] ^= 0x62;
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            // Keys repeat every five characters; the array is changed in place and then interned.
            switch (index % 5) {
                case 0:
                    key = (char) 22;
                    break;
                case 1:
                    key = (char) 111;
                    break;
                case 2:
                    key = (char) 17;
                    break;
                case 3:
                    key = (char) 40;
                    break;
                default:
                    key = (char) 98;
            }

            type[index] = (char) (c ^ key);
        }

        return new String(type).intern();
    }
}
