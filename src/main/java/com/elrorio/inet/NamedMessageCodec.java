/*
 * Text-protocol codec for TextCommand. Writing emits the command name as one token and the
 * argument as a second token. Reading compares the first token with the name, ignoring case, and
 * on a match reads the rest as the argument. Name, keyword and the extra string passed to every
 * token call all come from the strings array, which is built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedMessageCodec implements CommandCodec {
	
    private static final String[] strings = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };
    
    public String getName() {
        return strings[1];
    }

    public Class getCommandClass() {
        return TextCommand.class;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        TextCommand cmd = (TextCommand) command;
        // The two calls differ only in the last boolean flag: false for the name and true for the
        // argument. What the flags mean is defined by TokenIo.
        TokenIo.writeToken(getName(), strings[2], false, false, out);
        TokenIo.writeToken(cmd.getArgument(), strings[2], false, true, out);
    }

    public Command read(ClientSessionContext session, InputStream in) throws IOException {
        // A mismatch returns null instead of throwing, and by then the token has already been
        // consumed from in.
        if (!TokenIo.readToken(in, false, strings[2]).equalsIgnoreCase(getName())) {
            return null;
        }
        // The second flag is true here and false for the name read above.
        String argument = TokenIo.readToken(in, true, strings[2]);
        return new TextCommand(session, argument);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 64;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (i % 5) == 0 ? 11 : 
                (i % 5) == 1 ? 2 : (i % 5) == 2 ? 110 : (i % 5) == 3 ? 34 : 64;
        }
        return new String(chars).intern();
    }
}
