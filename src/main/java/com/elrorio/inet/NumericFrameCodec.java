/*
 * Encodes a DelayRequest as two tokens, its name and then its delay in decimal, and reads them
 * back from a stream into a new DelayRequest for the given context. Every TokenIo call passes
 * codes[0] as its second argument.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec that reads and writes delay events.
 */
public final class NumericFrameCodec implements CommandCodec {

    public String getName() {
        return codes[2];
    }

    public Class getCommandClass() {
        return DelayRequest.class;
    }

    public String getKeyword() {
        return codes[1];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        final DelayRequest event = (DelayRequest)command;
        // The fourth argument is true only for the delay token; a delay of 250 is written as the
        // text 250 via Long.toString.
        TokenIo.writeToken(getName(), codes[0], false, false, out);
        TokenIo.writeToken(Long.toString(event.getDelay()), codes[0], false, true, out);
    }

    /**
     * Returns null, reading no further, when the first token differs from the name ignoring case;
     * otherwise the second token is parsed as a long, and a non-numeric or null token throws
     * NumberFormatException.
     */
    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        final String p0 = TokenIo.readToken(in, false, codes[0]);
        if (!p0.equalsIgnoreCase(getName())) {
            return null;
        }
        final String p1 = TokenIo.readToken(in, true, codes[0]);
        final long delay = Long.parseLong(p1);
        return new DelayRequest(context, delay);
    }
    private static char[] byteMask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }
        return chars;
    }
    private static String unmask(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++) {
            final char c = chars[i];
            chars[i] = (char)(c ^ masks[i%masks.length]);
        }//for
        return new String(chars).intern();
    }
    private static final char masks[] = {(char)85,(char)87,(char)18,(char)49,(char)3};
    private static final String codes[] = { 
        unmask(byteMask("")),
        unmask(byteMask("")),
        unmask(byteMask("")),
    };


}
