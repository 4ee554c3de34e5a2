/*
 * Text-protocol codec for ClearChannelEvent, a command with no argument. Writing emits only the
 * command name. Reading compares one token with that name, ignoring case, and builds a new event
 * for the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StatusMessageCodec implements CommandCodec {
	
    private static final String[] strings = {
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars("")),
        decrypt(toXorChars(""))
    };
    
    public String getName() {
        return strings[3];
    }

    public Class getCommandClass() {
        return ClearChannelEvent.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Classes are compared for equality, so a subclass of ClearChannelEvent is rejected as
        // well.
        Assert.areEqual(command.getClass(), getCommandClass(), strings[1]);
        TokenIo.writeToken(getName(), strings[0], false, false, out);
    }

    public Command read(ClientSessionContext session, InputStream in) throws IOException {
        // On a mismatch the method returns null, and the token stays consumed.
        String token = TokenIo.readToken(in, false, strings[0]);
        if (!token.equalsIgnoreCase(getName())) {
            return null;
        }
        return new ClearChannelEvent(session);
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 12;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (i % 5) == 0 ? 120 : 
                (i % 5) == 1 ? 20 : (i % 5) == 2 ? 8 : (i % 5) == 3 ? 67 : 12;
        }
        return new String(chars).intern();
    }
}
