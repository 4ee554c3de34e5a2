/*
 * Reads and writes AppendEvent commands as the codec name token followed by one text token, both
 * handled by TokenIo. LABELS supplies the name at index 2 and the keyword at index 1, and index 0
 * is the string argument passed on each TokenIo call. read returns null when the first token is
 * not the name, and write emits the tokens in the same order that read consumes them.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines a <i>Codec</i> implementation that allows to parse and build
 * <i>AppendEvent</i> commands: the command name followed by a single
 * argument token.
 */
public final class PairCodec implements CommandCodec {

    /**
     * Assigned once by the static initializer below; every method reads it and none changes it.
     */
    private final static String[] LABELS;

    /**
     * {@inheritDoc}
     */
    public String getName() {
        return LABELS[2];
    }

    /**
     * {@inheritDoc}
     */
    public Class getCommandClass() {
        return AppendEvent.class;
    }

    /**
     * {@inheritDoc}
     */
    public String getKeyword() {
        return LABELS[1];
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMultiline() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void write(Command command, OutputStream out) throws IOException {
        // Throws ClassCastException for any command that is not an AppendEvent.
        AppendEvent pairCommand = (AppendEvent) command;
        TokenIo.writeToken(getName(), LABELS[0], false, false, out);
        // The text token is written with its last flag true, matching the second readToken call in
        // read.
        TokenIo.writeToken(pairCommand.getText(), LABELS[0], false, true, out);
    }

    /**
     * {@inheritDoc}
     */
    public Command read(ClientSessionContext protocol, InputStream in) throws IOException {
        String token = TokenIo.readToken(in, false, LABELS[0]);
        // The name comparison ignores letter case.
        if (token.equalsIgnoreCase(getName())) {
            String name = TokenIo.readToken(in, true, LABELS[0]);
            // The second token becomes the text of the new AppendEvent, bound to the given
            // session.
            return new AppendEvent(protocol, name);
        }
        // The non-matching first token has already been consumed at this point.
        return null;
    }

    static {
        // Java runs this block at class initialization, before any method can read LABELS, so its
        // place after the methods does not matter.
        String[] labels = new String[]{
                z(z("")),
                z(z("")),
                z(z(""))
        };
        LABELS = labels;
    }

    /**
     * Only a one-character string is altered, by XORing its character with a constant.
     */
    private static char[] z(String string) {

        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 116);
        }

        return data;
    }

    /**
     * XORs each character with one of five constants chosen by its index modulo 5 and returns the
     * interned string.
     */
    private static String z(char[] data) {

        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 48;
                    break;
                case 1:
                    magic = 93;
                    break;
                case 2:
                    magic = 9;
                    break;
                case 3:
                    magic = 86;
                    break;
                default:
                    magic = 116;
                    break;
            }
            data[i] = (char) (data[i] ^ magic);
        }

        return new String(data).intern();
    }
}
