/*
 * Command codec between a two-token, multiline-flagged line and NameEvent. write() emits the codec
 * name and then the event argument, using strings[0] as the delimiter for both tokens. read()
 * takes the first token, returns null when it differs from getName() ignoring case, and otherwise
 * wraps the second token in a new NameEvent bound to the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TerminatedStringCodec implements CommandCodec {
    /**
     * Built at class load through decodeChars and then decodeString. Index 0 is the delimiter,
     * index 1 the keyword, and index 2 the name returned by getName.
     */
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),};

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return NameEvent.class;
    }

    public String getKeyword() {
        return strings[1]; 
    }

    public boolean isMultiline() {
        return true;
    }
    
    public void write(Command command, OutputStream outputStream) throws IOException {
        NameEvent stringParam = (NameEvent) command;
        TokenIo.writeToken(getName(), strings[0], false, false, outputStream);
        TokenIo.writeToken(stringParam.getArgument(), strings[0], false, true, outputStream);
    }

    public Command read(ClientSessionContext sessionContext, InputStream inputStream) throws IOException {
        String commandName = TokenIo.readToken(inputStream, false, strings[0]);
        // A null result means the line does not belong to this codec; the value token is then left
        // unread.
        if (!commandName.equalsIgnoreCase(getName())) return null;
        String value = TokenIo.readToken(inputStream, true, strings[0]);
        return new NameEvent(sessionContext, value);
    }

    /**
     * Only a one-character literal is changed here, by XOR with 96.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            int b = 96;
            chars[0] ^= b;
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, cycling 63, 55, 27, 66, 96 (index 8
     * uses 66). The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 63;
                    break;
                case 1:
                    b = 55;
                    break;
                case 2:
                    b = 27;
                    break;
                case 3:
                    b = 66;
                    break;
                default:
                    b = 96;
            }
            chars[i] ^= b;
        }
        return new String(chars).intern();
    }
}
