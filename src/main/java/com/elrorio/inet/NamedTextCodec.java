/*
 * Multiline command codec that carries a StringEvent2 as a command name followed by its text.
 * write emits the name and then the text through TokenIo, passing strings[0] as the second
 * argument each time. read checks the name and reads the text with the flag set to true.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NamedTextCodec implements CommandCodec {
    /**
     * Positions matter: 0 is the TokenIo argument, 1 the keyword and 2 the name, so reordering the
     * entries swaps their roles.
     */
    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))};
    
    public String getName() {
        return strings[2];
    }
    
    public Class getCommandClass() {
        return StringEvent2.class;
    }
    
    public String getKeyword() {
        return strings[1];
    }
    
    public boolean isMultiline() {
        return true;
    }

    public void write(Command command, OutputStream out) throws IOException {
        StringEvent2 event = (StringEvent2)command;
        TokenIo.writeToken(getName(), strings[0], false, false, out);
        TokenIo.writeToken(event.getText(), strings[0], false, true, out);
    }

    public Command read(ClientSessionContext context, InputStream in) throws IOException {
        String token = TokenIo.readToken(in, false, strings[0]);
        // The name comparison ignores case, and a mismatch returns null instead of a command.
        if (!token.equalsIgnoreCase(getName())) {
            return null;
        }
        // This single read supplies the whole text, which goes to StringEvent2 unchanged.
        String text = TokenIo.readToken(in, true, strings[0]);
        return new StringEvent2(context, text);
    }
    
    /**
     * A one-character input is first XORed with the key's last value.
     */
    private static char[] decodeChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x67);
        }
        return chars;
    }
    
    // XORs each char with a repeating five-value key.
    private static String decodeString(final char[] chars) {
        char[] result = chars;
        for (int i = 0, length = result.length; i < length; ++i) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x0034;
                    break;
                case 1:
                    mask = 0x001a;
                    break;
                case 2:
                    mask = 0x0003;
                    break;
                case 3:
                    mask = 0x0077;
                    break;
                default:
                    mask = 0x0067;
                    break;
            }
            result[i] = (char)(result[i] ^ mask);
        }
        return new String(result).intern();
    }
}
