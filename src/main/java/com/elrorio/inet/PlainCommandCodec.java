package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PlainCommandCodec implements CommandCodec {

    public String getTag() {
        return strings[2];
    }

    public Class getType() {
        return com.elrorio.inet.NamedValueEvent.class;
    }

    public String getLabel() {
        return strings[1];
    }

    public boolean isBinary() {
        return false;
    }

    public void writeTo(Command command, OutputStream out) throws IOException {
        NamedValueEvent textCommand = (NamedValueEvent)command;
        TokenIo.writeToken(getTag(), strings[0], false, false, out);
        TokenIo.writeToken(textCommand.getText(), strings[0], false, true, out);
    }

    public Command readFrom(ClientSessionContext context, InputStream in) throws IOException {
        String key = TokenIo.readToken(in, false, strings[0]);
        if (!key.equalsIgnoreCase(getTag())) {
            return null;
        }
        String text = TokenIo.readToken(in, true, strings[0]);
        return new NamedValueEvent(context, text != null ? text : "");
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            char tt = '(';

            chars[0] = (char)(chars[0] ^ tt);
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ key(i));
        }
        return new String(chars).intern();
    }

    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return '!';
            case 1:
                return '!';
            case 2:
                return '.';
            case 3:
                return '_';
        }
        return '(';
    }
}
