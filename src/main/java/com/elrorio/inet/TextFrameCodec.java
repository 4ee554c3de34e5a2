/*
 * Encodes a StringParamEvent as two tokens, its name and then its string value, and reads them
 * back from a stream into a new StringParamEvent for the given context. Every TokenIo call passes
 * codes[2] as its second argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec that reads and writes frame events.
 */
public final class TextFrameCodec implements CommandCodec {

    public String getName() {
        return codes[0];
    }

    public Class getCommandClass() {
        return StringParamEvent.class;
    }

    public String getKeyword() {
        return codes[1];
    }

    /**
     * Reports true, while NumericFrameCodec reports false.
     */
    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        final StringParamEvent event = (StringParamEvent)command;
        TokenIo.writeToken(getName(), codes[2], false, false, out);
        TokenIo.writeToken(event.getValue(), codes[2], false, true, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        final String p0 = TokenIo.readToken(in, false, codes[2]);
        // A first token that differs from the name, ignoring case, makes read return null without
        // reading the value.
        if (!p0.equalsIgnoreCase(getName())) {
            return null;
        }
        String p1 = TokenIo.readToken(in, true, codes[2]);
        // A missing value token becomes an empty string, so the event never holds null.
        if (p1 == null) p1 = "";
        return new StringParamEvent(context, p1);
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 41;
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++) {
            final char c = chars[i];
            chars[i] = (char)(c ^ xorKeys[i%xorKeys.length]);
        }//for
        return new String(chars).intern();
    }
    private static final char xorKeys[] = {(char)92,(char)88,(char)85,(char)59,(char)41};
    private static final String codes[] = { 
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };


}
