/*
 * Serializes and deserializes heartbeat manager messages under message type 5. A heartbeat carries
 * nothing beyond its session context and id. store only checks the message's runtime class and
 * writes no bytes. restore builds a HeartBeatMsg from the context and id without reading from the
 * stream.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HeartBeatMsg$Assembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load by passing the prepareChars result through decodeString, then
     * used as the message text of the class assertion in store.
     */
    private static final String assemblerName = decodeString(prepareChars(""));

    public int getMessageType() {
        return 5;
    }

    public Class getMessageClass() {
        return HeartBeatMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        // The comparison is on the exact class, so a subclass of HeartBeatMsg fails it; nothing is
        // written to os afterwards.
        Assert.areEqual(getMessageClass(), msg.getClass(), assemblerName);
    }

    public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream is) throws IOException {
        // Consumes no bytes from is, matching store, which writes none.
        return new HeartBeatMsg(ctx, id);
    }

//region Obfuscated
    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();
        // A one-character input is XORed here and then again by decodeString with its position-0
        // key; inputs of any other length pass through unchanged.
        if(chars.length == 1) {
            chars[0] ^= 64;
        }
        return chars;
    }

    private static String decodeString(char[] obfuscated) {
        // Each char is XORed in place with a key chosen by its index modulo 5, so the passed array
        // itself is changed and the interned result shares one instance with equal strings.
        for(int i = 0, n = obfuscated.length; i < n; i++) {
            char c = obfuscated[i];
            int key;
            switch(i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 64;
                    break;
            }
            c ^= (char)key;
            obfuscated[i] = c;
        }
        return new String(obfuscated).intern();
    }

//endregion


}
