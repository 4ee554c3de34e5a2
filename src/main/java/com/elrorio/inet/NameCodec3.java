/*
 * Encodes and decodes a ValidatedTextEvent as one line: the codec name, then one space-prefixed
 * text token. write and read both go through TokenIo with strings[0] as the encoding. read returns
 * null when the first token does not match getName ignoring case, which signals no match rather
 * than an error. The text is read to the end of the stream, so it may contain spaces.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.ftp.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements a codec for a request that consists of
 * its name followed by a single text argument.
 */
public final class NameCodec3 implements CommandCodec {

    public String getName() {
        // write and read both use this value, so the name on the wire and the name matched on
        // input are the same.
        return strings[1];
    }

    public Class getCommandClass() {
        return ValidatedTextEvent.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream os)
            throws IOException {
        ValidatedTextEvent request = (ValidatedTextEvent)command;
        // usePrefix is false, so no space goes before the name. writeToken writes nothing for a
        // value that fails StringTools.isValidString.
        TokenIo.writeToken(getName(), strings[0], false, false, os);
        // usePrefix is true, which puts one space between name and text. Quoting is off, so spaces
        // in the text go out as they are; read accepts this because it takes the whole remainder.
        TokenIo.writeToken(request.getText(), strings[0], false, true, os);
    }

    public Command read(ClientSessionContext context, InputStream is) 
            throws IOException {
        // With eol false, reading skips leading spaces and stops at the first space after the
        // word, consuming that space.
        String name = TokenIo.readToken(is, false, strings[0]);
        if (!name.equalsIgnoreCase(getName())) return null;
        // With eol true, spaces are kept, so after leading spaces are skipped the rest of the
        // stream becomes the text. For example, two spaces then "a b" after the name yields "a b".
        String text = TokenIo.readToken(is, true, strings[0]);
        return new ValidatedTextEvent(context, text);
    }

    private static final String[] strings = {
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] chars = s.toCharArray();
        // A single-char input gets 79 here and then 66 at index 0.
        if (chars.length == 1) chars[0] ^= 79;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // Char i is XOR-ed with the mask for i % 5; for example, index 6 uses 11. The result is
        // interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0: mask = 66; break;
                case 1: mask = 11; break;
                case 2: mask = 23; break;
                case 3: mask = 58; break;
                case 4: mask = 79; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
