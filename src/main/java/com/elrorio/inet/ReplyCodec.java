/*
 * A CommandCodec for ValidStringEvent, one line per command. write emits the codec name as the
 * first token and the event's value as the second, both with the same strings[1] argument. read
 * takes the first token and, if it matches the name ignoring case, reads the value and builds a
 * new event. getKeyword returns a separate string that read and write do not use.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReplyCodec implements com.elrorio.inet.ftp.CommandCodec {

    public String getName() {
        return strings[0];
    }

    public Class getCommandClass() {
        return ValidStringEvent.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        ValidStringEvent cmd = (ValidStringEvent) command;
        TokenIo.writeToken(getName(), strings[1], false, false, out);
        // The second token differs from the first only in its last flag, which is set.
        TokenIo.writeToken(cmd.getValue(), strings[1], false, true, out);
    }

    public Command read(ClientSessionContext session, InputStream in) throws IOException {
        String type = TokenIo.readToken(in, false, strings[1]);
        // A mismatched first token gives null rather than an exception. The token has already been
        // consumed from the stream by then.
        if (!type.equalsIgnoreCase(getName())) {
            return null;
        }
        // The value is read with the flag set, unlike the first token.
        String value = TokenIo.readToken(in, true, strings[1]);
        return new ValidStringEvent(session, value);
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 36 : ((i % 5 == 1) ? 38 : ((i % 5 == 2) ? 81 : ((i % 5 == 3) ? 3 : 40)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 40);
        }
        return chars;
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
