/*
 * Command codec between a two-token line and NamedParameterCommand. write() emits the codec name
 * and then the value of getUpperName(), using strings[0] as the delimiter for both tokens. read()
 * takes the first token, returns null when it differs from getName() ignoring case, and otherwise
 * wraps the second token in a new command bound to the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PlainStringCodec implements CommandCodec {
    /**
     * Built at class load through decodeChars and then decodeString. Index 0 is the token
     * delimiter, index 1 the codec name returned by getName, and index 2 the keyword.
     */
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    public String getName() {
        return strings[1];
    }

    public Class getCommandClass() {
        return NamedParameterCommand.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream outputStream) throws IOException {
        NamedParameterCommand named = (NamedParameterCommand) command;
        TokenIo.writeToken(getName(), strings[0], false, false, outputStream);
        TokenIo.writeToken(named.getUpperName(), strings[0], false, true, outputStream);
    }

    public Command read(ClientSessionContext sessionContext, InputStream inputStream) throws IOException {
        String commandName = TokenIo.readToken(inputStream, false, strings[0]);
        // Returning null here signals that the line does not belong to this codec; the second
        // token is then left unread.
        if (!commandName.equalsIgnoreCase(getName())) return null;
        String value = TokenIo.readToken(inputStream, true, strings[0]);
        return new NamedParameterCommand(sessionContext, value);
    }

    /**
     * Only a one-character literal is changed here, by XOR with 125; longer ones pass through
     * unchanged.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            int b = 125;
            chars[0] ^= b;
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, cycling 36, 34, 37, 25, 125 (index 6
     * uses 34). The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 36;
                    break;
                case 1:
                    b = 34;
                    break;
                case 2:
                    b = 37;
                    break;
                case 3:
                    b = 25;
                    break;
                default:
                    b = 125;
                    break;
            }
            chars[i] ^= b;
        }
        return new String(chars).intern();
    }
}
