/*
 * Command codec for NameMessage, written as one line of two tokens, the codec name and then the
 * message's name, separated by strings[0]. read checks the first token case-insensitively against
 * the codec name and returns null on a mismatch. Otherwise it takes the second token as the name
 * and binds a new NameMessage to the session context.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameCodec implements CommandCodec {

    /**
     * Index 0 is the separator used by both write and read, 1 the name, 2 the keyword.
     */
    private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public String getName() {
        return strings[1];
    }

    public Class getCommandClass() {
        return NameMessage.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        NameMessage nameMessage = (NameMessage) command;
        TokenIo.writeToken(getName(), strings[0], false, false, stream);
        TokenIo.writeToken(nameMessage.getName(), strings[0], false, true, stream);
    }

    public Command read(ClientSessionContext context, InputStream stream) throws IOException {
        String string = TokenIo.readToken(stream, false, strings[0]);
        // Returns null on a mismatch; the first token has already been consumed by then.
        if (!string.equalsIgnoreCase(getName())) {
            return null;
        }
        string = TokenIo.readToken(stream, true, strings[0]);
        return new NameMessage(context, string);
    }

    private static char[] decodeChars(String string) {
        // Only a one-character input is changed, by XOR with 87; other lengths pass through.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 87);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key picked by its position modulo 5, e.g. index 4 uses key 87;
        // the result is interned.
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 75 : i % 5 == 1 ? 21 : i % 5 == 2 ? 77 : i % 5 == 3 ? 44 : 87));
        }
        return new String(chars).intern();
    }
}
