/*
 * Converts DataSecurityEvent commands to and from two tokens: the codec name, then the event's
 * value. read returns null when the first token does not match the name without regard to case.
 * Otherwise it reads the value and wraps it with the session context. Every token uses the same
 * separator entry from the string table.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameMessageCodec implements CommandCodec {

    public String getName() {
        return strings[0];
    }

    public Class getCommandClass() {
        return DataSecurityEvent.class;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream output) throws IOException {
        // The cast is not checked, so a command of another class fails here.
        DataSecurityEvent valueEvent2 = (DataSecurityEvent) command;
        TokenIo.writeToken(getName(), strings[2], false, false, output);
        TokenIo.writeToken(valueEvent2.getValue(), strings[2], false, true, output);
    }

    public Command read(ClientSessionContext clientContext, InputStream input) throws IOException {
        String i = TokenIo.readToken(input, false, strings[2]);
        if (!i.equalsIgnoreCase(getName())) {
            return null;
        }
        // The value is the only token read with the flag set to true.
        String value = TokenIo.readToken(input, true, strings[2]);
        return new DataSecurityEvent(clientContext, value);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 112);
        }
        return chars;
    }

    private static String decodeString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 112 : 56) : 78) : 1) : 52));
        }
        return new String(cryptData).intern();
    }

    private static final String[] strings = new String[]{
            NameMessageCodec.decodeString(NameMessageCodec.prepareChars("")),
            NameMessageCodec.decodeString(NameMessageCodec.prepareChars("")),
            NameMessageCodec.decodeString(NameMessageCodec.prepareChars(""))
    };
}
