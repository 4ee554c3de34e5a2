/*
 * Reads and writes the password message (message type 2) for the manager protocol. store casts the
 * message to PasswordMsg and writes its password through LengthPrefixedIO under encodingKey.
 * restore reads a string with that same key and wraps it in a new PasswordMsg with the session
 * context and remote id.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordMsgAssembler implements ManagerMsgAssembler {

    /**
     * Computed once at class load by passing toXorChars output to decodeString; store and restore
     * share this one value as the key argument.
     */
    private static final String encodingKey = decodeString(toXorChars(""));

    public int getMessageType() {
        return 2;
    }

    public Class getMessageClass() {
        return PasswordMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        PasswordMsg message = (PasswordMsg) msg;
        String password = message.getPassword();
        LengthPrefixedIO.writeString(password, encodingKey, out);
    }

    public ManagerMsg restore(ClientSessionContext context, long remoteId, InputStream in) throws IOException {
        String password = LengthPrefixedIO.readString(in, encodingKey);
        return new PasswordMsg(context, remoteId, password);
    }

    /**
     * Changes the character only when the input has exactly one, XORing it with 0x34; input of any
     * other length comes back unchanged as a char array.
     */
    private static char[] toXorChars(String string) {
        char[] xorChars = string.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 0x34;
        }
        return xorChars;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, so index 0 uses 0x7e and index
     * 7 uses 0x57 (7 % 5 = 2). It then interns the resulting String.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, len = string.length; i < len; i++) {
            char c = string[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x7e;
                    break;
                case 1:
                    key = 0x5a;
                    break;
                case 2:
                    key = 0x57;
                    break;
                case 3:
                    key = 0x4b;
                    break;
                default:
                    key = 0x34;
            }
            string[i] = (char) (c ^ key);
        }
        return new String(string).intern();
    }

}
