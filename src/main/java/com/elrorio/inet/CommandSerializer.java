/*
 * Encodes and decodes one parameterless command. write emits the codec's name as a single token,
 * and read takes one token and returns a NoParamCommand only when that token matches the name,
 * ignoring case. getCommandClass ties the codec to NoParamCommand, and isMultiline reports that
 * the command fits on one line. Both directions pass the same delimiter constant to TokenIo, so
 * the output of write can be parsed by read.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CommandSerializer implements CommandCodec {

    private static final String[] strings = {decodeXor(toChars("")),
            decodeXor(toChars("")), decodeXor(toChars("")), decodeXor(toChars(""))};


    public String getName() {
        return strings[1];
    }


    public Class getCommandClass() {
        return NoParamCommand.class;
    }


    public String getKeyword() {
        return strings[0];
    }


    public boolean isMultiline() {
        return false;
    }


    public void write(Command command, OutputStream outputStream)
            throws IOException {
        // Only objects whose exact class is NoParamCommand pass, so a subclass instance also fails
        // this check.
        Assert.areEqual(command.getClass(), getCommandClass(), strings[3]);
        TokenIo.writeToken(getName(), strings[2], false, false, outputStream);
    }


    public Command read(ClientSessionContext context, InputStream inputStream)
            throws IOException {
        String tag = TokenIo.readToken(inputStream, false, strings[2]);
        // A non-matching token gives null instead of an exception; by this point the token has
        // already been consumed from the stream.
        if (!tag.equalsIgnoreCase(getName()))
            return null;
        return new NoParamCommand(context);
    }

    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 0x78;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 120;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }

}
