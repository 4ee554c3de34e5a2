/*
 * Turns an ErrorMsg into bytes and back as two length-prefixed strings, code first and then text,
 * both written with encodingKey. The session and id are not part of this payload; restore receives
 * them from its caller. store and restore must keep the same field order, or the code and text
 * swap.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.ClientSessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorMsgAssembler implements ManagerMsgAssembler {

    /**
     * Given to every LengthPrefixedIO read and write, so both directions use the same encoding.
     */
    private static final String encodingKey = decodeString(toCharBuffer(""));

    public int getMessageType() {
        // bindMessageAssemblers stores this assembler under Integer 4 as well as under
        // ErrorMsg.class.
        return 4;
    }

    public Class getMessageClass() {
        return ErrorMsg.class;
    }

    public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
        ErrorMsg errorMessage = (ErrorMsg) message;
        // The code goes first, matching the order restore reads.
        String target = errorMessage.getCode();
        LengthPrefixedIO.writeString(target, encodingKey, outputStream);
        target = errorMessage.getMessage();
        LengthPrefixedIO.writeString(target, encodingKey, outputStream);
    }

    /**
     * A text that was stored as empty comes back empty; the ErrorMsg constructor still rejects a
     * null code.
     */
    public ManagerMsg restore(ClientSessionContext session, long id, InputStream inputStream) throws IOException {
        String code = LengthPrefixedIO.readString(inputStream, encodingKey);
        String message = LengthPrefixedIO.readString(inputStream, encodingKey);
        return new ErrorMsg(session, id, code, message);
    }

    /**
     * A one-character input is XORed with 0x72 here and then with 0x24 in decodeString; other
     * lengths pass through unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (0x24, 0x29, 0x30, 0x6d, 0x72),
     * then interns the result.
     */
    private static String decodeString(char[] x) {
        int size = x.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: {
                    x[i] = (char) (x[i] ^ 0x24);
                    break;
                }
                case 1: {
                    x[i] = (char) (x[i] ^ 0x29);
                    break;
                }
                case 2: {
                    x[i] = (char) (x[i] ^ 0x30);
                    break;
                }
                case 3: {
                    x[i] = (char) (x[i] ^ 0x6d);
                    break;
                }
                default: {
                    x[i] = (char) (x[i] ^ 0x72);
                }
            }
        }
        return new String(x).intern();
    }

}
