/*
 * Converts a SimpleEvent to and from a single name token on a stream through TokenIo, for the
 * CommandCodec interface. Its texts come from a static table that is built once at class load by
 * passing each literal through toXorChars and then decodeStrings. getName, getKeyword, write and
 * read all take their text by index from that table, so the order of its entries matters.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec4 implements CommandCodec {

    private static final String[] strings = new String[]{
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars(""))
    };

    public String getName() {
        return strings[3];
    }

    public Class getCommandClass() {
        return SimpleEvent.class;
    }

    public String getKeyword() {
        return strings[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command message, OutputStream out) throws IOException {
        // The check compares exact classes, so a subclass of SimpleEvent fails it, and a null
        // message throws from getClass() first; only the name is written.
        Assert.areEqual(message.getClass(), getCommandClass(), strings[0]);
        TokenIo.writeToken(getName(), strings[1], false, false, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String typeName = TokenIo.readToken(in, false, strings[1]);
        // The token is compared ignoring case, and a mismatch returns null rather than throwing.
        if (!typeName.equalsIgnoreCase(getName())) {
            return null;
        }
        return new SimpleEvent(context);
    }

    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed, by XOR with 0x60; every other length is returned
        // as is.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x60);
        }
        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeStrings(char[] chars) {
        char[] c = chars;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            // Each char is XORed in place with one of five keys chosen by its index mod 5; for
            // example, index 7 gives 7 % 5 = 2, so the key is 77.
            c[i] = (char) (c[i] ^
                ((i % 5 == 0) ? 45 :
                 ((i % 5 == 1) ? 38 :
                  ((i % 5 == 2) ? 77 :
                   ((i % 5 == 3) ? 79 : 96)))));
        }
        return new String(c).intern();
    }
}
