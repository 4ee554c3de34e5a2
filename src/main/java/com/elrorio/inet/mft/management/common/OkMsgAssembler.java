/*
 * Converts OkMsg to and from frames under type code 3 for MessageChannel. An OK carries no
 * payload. store only checks that the message is exactly an OkMsg and writes nothing. restore
 * builds a new OkMsg from the header id without reading the stream, so an OK frame is 12 bytes
 * long.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkMsgAssembler implements ManagerMsgAssembler {

    /**
     * Assertion text used by store, built once when the class loads by the helpers below.
     */
    private static final String assertMessage = decodeToString(decodeToChars(""));

    public int getMessageType() {
        return 3;
    }

    public Class getMessageClass() {
        return OkMsg.class;
    }

    public void store(ManagerMsg msg,
                      OutputStream o)
            throws IOException {
        // A subclass of OkMsg fails this equality check.
        Assert.areEqual(getMessageClass(), msg.getClass(), assertMessage);
    }

    public ManagerMsg restore(ClientSessionContext context, long msgId, InputStream i) throws IOException {
        // The stream is never read, so any bytes that follow the id are ignored.
        return new OkMsg(context, msgId);
    }


    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character inputs get an extra XOR with 0x3e before the position keys are applied.
        if (chars.length == 1) chars[0] ^= 0x3e;
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            // The key is chosen by index % 5; the array is rewritten in place and the result is
            // interned.
            switch (index % 5) {
                case 0:
                    key = (char) 105;
                    break;
                case 1:
                    key = (char) 9;
                    break;
                case 2:
                    key = (char) 75;
                    break;
                case 3:
                    key = (char) 112;
                    break;
                default:
                    key = (char) 62;
            }

            type[index] = (char) (c ^ key);
        }

        return new String(type).intern();
    }
}
