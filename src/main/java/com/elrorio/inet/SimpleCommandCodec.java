/*
 * Reads and writes SimpleCommand as a single token on the wire. write emits the command name, and
 * read accepts a token equal to that name in any letter case. The name and keyword come from a
 * shared strings table. isMultiline reports true.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for SimpleCommand.
 */

public final class SimpleCommandCodec implements CommandCodec {
    private static final String[] strings = { decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), };

    public SimpleCommandCodec() {
    }

    public String getName() {
        return strings[0];
    }

    public Class getCommandClass() {
        return SimpleCommand.class;
    }

    public String getKeyword() {
        return strings[3];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command cmd, OutputStream stream)
            throws IOException {
        // Requires the exact class, compared with getClass, so any other Command type fails the
        // assertion.
        Assert.areEqual(cmd.getClass(), getCommandClass(), strings[2]);
        // Writes only the name; the command carries nothing else to encode.
        TokenIo.writeToken(getName(), strings[1], false, false, stream);
    }

    public Command read(ClientSessionContext ctx,
            InputStream stream) throws IOException {
        // Uses the same delimiter argument, strings[1], that write passes.
        String token = TokenIo.readToken(stream, true, strings[1]);
        boolean equal = token.equalsIgnoreCase(getName());
        if (!equal) {
            // A token that does not match gives null rather than an exception.
            return null;
        }
        return new SimpleCommand(ctx);
    }


    /**
     * Only a one-character input is changed, by XOR with a fixed key.
     */
    private static char[] toXorChars(String plain) {
        char[] chars = plain.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }


    /**
     * XORs each character in place, with a key chosen by its index modulo 5, then interns the
     * string.
     */
    private static String decodeString(char[] chars) {
        char[] c = chars;
        for (int i = 0, len = c.length; i < len; ++i) {
            c[i] ^= (3 == i % 5 ? 0x69 : 1 == i % 5 ? 0x68 : 0 == i % 5 ? 0x7e :
                        2 == i % 5 ? 0x07 : 4 == i % 5 ? 0x4e : 0x4e);
        }
        return new String(c).intern();
    }

}
