/*
 * Converts DataEvent4 commands, which carry nothing beyond their session context, to and from a
 * single name token. write checks the command's exact class against getCommandClass and then
 * writes only the name. read reads one token. If it matches the name without regard to case, read
 * builds a DataEvent4 for the given context. Otherwise it returns null.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec6 implements CommandCodec {

    public String getName() {
        return strings[3];
    }

    public Class getCommandClass() {
        return DataEvent4.class;
    }

    public String getKeyword() {
        return strings[0];
    }

    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream output) throws IOException {
        // getClass() is compared with DataEvent4.class, so even a subclass of DataEvent4 does not
        // match. A table entry is passed along as the message.
        Assert.areEqual(command.getClass(), getCommandClass(), strings[2]);
        TokenIo.writeToken(getName(), strings[1], false, false, output);
    }

    public Command read(ClientSessionContext clientContext, InputStream input) throws IOException {
        String i = TokenIo.readToken(input, false, strings[1]);
        if (!i.equalsIgnoreCase(getName())) {
            return null;
        }
        // Nothing more is read, because the command has no fields to restore.
        return new DataEvent4(clientContext);
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 19);
        }
        return chars;
    }

    /**
     * Applies the five-key XOR, with the key picked by index modulo 5, to each character, then
     * interns the string.
     */
    private static String decodeString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 19 : 7) : 47) : 73) : 93));
        }
        return new String(cryptData).intern();
    }

    private static final String[] strings = new String[]{
            EmptyMessageCodec6.decodeString(EmptyMessageCodec6.prepareChars("")),
            EmptyMessageCodec6.decodeString(EmptyMessageCodec6.prepareChars("")),
            EmptyMessageCodec6.decodeString(EmptyMessageCodec6.prepareChars("")),
            EmptyMessageCodec6.decodeString(EmptyMessageCodec6.prepareChars(""))
    };
}
