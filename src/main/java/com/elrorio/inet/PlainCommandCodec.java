/*
 * Reads and writes NamedValueEvent commands as two tokens, the codec's name followed by the
 * event's value. write emits the name and then the value through TokenIo. read consumes a name
 * token, returns null if it differs from getName ignoring case, and otherwise reads the value
 * token into a new event. Commands are always single-line.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PlainCommandCodec implements CommandCodec {

    public String getName() {
        return strings[2];
    }

    public Class getCommandClass() {
        return com.elrorio.inet.NamedValueEvent.class;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Any command that is not a NamedValueEvent fails this cast with ClassCastException.
        NamedValueEvent textCommand = (NamedValueEvent)command;
        TokenIo.writeToken(getName(), strings[0], false, false, out);
        TokenIo.writeToken(textCommand.getValue(), strings[0], false, true, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String key = TokenIo.readToken(in, false, strings[0]);
        // On a mismatch null is returned instead of an exception, after the key token has already
        // been consumed from the stream.
        if (!key.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readToken(in, true, strings[0]);
        // A null value token becomes an empty string, so the event never holds null.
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
