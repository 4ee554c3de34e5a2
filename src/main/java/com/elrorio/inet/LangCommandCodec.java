package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LangCommandCodec implements com.elrorio.inet.ftp.CommandCodec {

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return NamedTextEvent.class;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        NamedTextEvent cmd = (NamedTextEvent) command;
        TokenIo.writeToken(getName(), strings[0], false, false, out);
        TokenIo.writeToken(cmd.getText(), strings[0], false, true, out);
    }

    public Command read(ClientSessionContext session, InputStream in) throws IOException {
        String command = TokenIo.readToken(in, false, strings[0]);
        if (!command.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readToken(in, true, strings[0]);
        if (text == null) {
            text = "";
        }
        return new NamedTextEvent(session, text);
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 95 : ((i % 5 == 1) ? 69 : ((i % 5 == 2) ? 120 : ((i % 5 == 3) ? 69 : 86)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 86);
        }
        return chars;
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
