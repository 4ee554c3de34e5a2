package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for RangeParameter.
 */
public final class RangeParameterCodec implements CommandCodec {
    private static final String[] strings = {decodeString(toCharKey("")),
            decodeString(toCharKey("")),
            decodeString(toCharKey(""))};

    /**
     * Returns the command identifier.
     *
     * @return the name of the command.
     */
    public String getName() {
        return strings[2];
    }

    /**
     * Returns the command class.
     *
     * @return the class of the command.
     */
    public Class getCommandClass() {
        return RangeParameter.class;
    }

    /**
     * Returns the command alias.
     *
     * @return the name of the command alias.
     */
    public String getKeyword() {
        return strings[1];
    }

    /**
     * Returns true if the codec is enabled.
     *
     * @return true if the codec is enabled.
     */
    public boolean isMultiline() {
        return true;
    }

    /**
     * Writes the command.
     *
     * @param command the command to write.
     * @param out     the output stream.
     * @throws java.io.IOException if there is an output error.
     */
    public void write(Command command, OutputStream out) throws IOException {
        final RangeParameter range = (RangeParameter) command;
        TokenIo.writeToken(getName(), strings[0], false, false, out);
        TokenIo.writeToken(range.getText(), strings[0], true, true, out);
        TokenIo.writeToken(range.getMin().toString(), strings[0], false, true, out);
        TokenIo.writeToken(range.getMax().toString(), strings[0], false, true, out);
    }

    /**
     * Reads the command.
     *
     * @param context the client session context.
     * @param in      the input stream.
     * @return the command read, or null if the command
     *         is not available.
     * @throws java.io.IOException if there is an input error.
     */
    public Command read(final ClientSessionContext context, final InputStream in) throws IOException {
        final String name = TokenIo.readToken(in, false, strings[0]);
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        final String text = TokenIo.readArgument(in, strings[0]);
        final String minString = TokenIo.readToken(in, false, strings[0]);
        final String maxString = TokenIo.readToken(in, false, strings[0]);
        if (minString != null && maxString != null) {
            return new RangeParameter(context, text, new Long(minString), new Long(maxString));
        } else if (minString != null) {
            return new RangeParameter(context, text, null, new Long(minString));
        }

        return new RangeParameter(context, text, null, null);
    }

    private static char[] toCharKey(String s) {
        char[] key = s.toCharArray();
        if (key.length == 1) {
            key[0] = (char) ((int) key[0] ^ 0x71);
        }
        return key;
    }

    private static String decodeString(char[] key) {
        char[] string = key;
        for (int i = 0, b = key.length; i < b; i++) {
            switch (i % 5) {
                case 0:
                    string[i] ^= 0x71;
                    break;
                case 1:
                    string[i] ^= 0x55;
                    break;
                case 2:
                    string[i] ^= 0x6e;
                    break;
                case 3:
                    string[i] ^= 0x22;
                    break;
                default:
                    string[i] ^= 0x71;
                    break;
            }
        }
        return new String(string).intern();
    }
}
