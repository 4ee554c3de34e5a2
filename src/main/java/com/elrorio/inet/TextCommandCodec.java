/*
 * A multiline CommandCodec for TextCommand. write emits the codec name as the first token and the
 * command's argument as the second, both with the strings[2] argument. read consumes the first
 * token and returns null when it does not match the name ignoring case. Otherwise it reads the
 * text token with the flag set and builds a TextCommand for the context. getKeyword returns a
 * separate string that read and write do not use.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCommandCodec implements CommandCodec {

    public String getName() {
        return strings[0];
    }

    public Class getCommandClass() {
        return com.elrorio.inet.TextCommand.class;
    }

    public String getKeyword() {
        return strings[1];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        TextCommand textCommand = (TextCommand)command;
        TokenIo.writeToken(getName(), strings[2], false, false, out);
        TokenIo.writeToken(textCommand.getArgument(), strings[2], false, true, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String key = TokenIo.readToken(in, false, strings[2]);
        // The name is compared ignoring case, so input in any letter case selects this codec.
        if (!key.equalsIgnoreCase(getName())) {
            return null;
        }
        String text = TokenIo.readToken(in, true, strings[2]);
        return new TextCommand(context, text);
    }

    /**
     * This array is built during class initialization. The helpers it calls are static methods, so
     * their later position in the source does not matter.
     */
    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Only a one-character input gets this extra XOR. Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            char tt = 'I';

            chars[0] = (char)(chars[0] ^ tt);
        }

        return chars;
    }

    /**
     * Each char is XORed in place with key(i), and the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            chars[i] = (char)(chars[i] ^ key(i));
        }
        return new String(chars).intern();
    }

    /**
     * Chooses one of five values by i % 5. The first four remainders have explicit cases, and
     * remainder 4 falls through to the final return.
     */
    private static int key(int i) {
        switch (i % 5) {
            case 0:
                return 'd';
            case 1:
                return 'E';
            case 2:
                return '9';
            case 3:
                return '|';
        }
        return 'I';
    }
}
