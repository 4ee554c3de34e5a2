/*
 * Reads and writes ArgumentEvent commands as two tokens: the codec name and then one argument,
 * both handled by TokenIo. The static initializer builds LABELS once. getName returns LABELS[2]
 * and getKeyword returns LABELS[1], while LABELS[0] is the string argument passed on every TokenIo
 * call. write emits the tokens in the order that read expects them.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec that parses and builds <i>ArgumentEvent</i> commands: the command
 * name followed by a single argument token.
 */
public final class KeyValueCodec implements CommandCodec {

    /**
     * Index 0 goes to every TokenIo call, index 1 is returned as the keyword and index 2 as the
     * name.
     */
    private final static String[] LABELS;

    static {
        // The array is filled completely before LABELS is assigned, so LABELS is never seen half
        // built.
        String[] labels = new String[]{
                z(z("")),
                z(z("")),
                z(z(""))
        };
        LABELS = labels;
    }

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
        return ArgumentEvent.class;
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
        // Throws ClassCastException if any other command type is passed.
        ArgumentEvent keyValueCommand = (ArgumentEvent) command;
        TokenIo.writeToken(getName(), LABELS[0], false, false, out);
        // Compared with the name token, the argument differs only in its last flag being true;
        // read mirrors this with the flag it passes for the second token.
        TokenIo.writeToken(keyValueCommand.getArgument(), LABELS[0], false, true, out);
    }

    /**
     * {@inheritDoc}
     */
    public Command read(ClientSessionContext protocol, InputStream in) throws IOException {
        // The name is matched regardless of letter case.
        String token = TokenIo.readToken(in, false, LABELS[0]);
        if (token.equalsIgnoreCase(getName())) {
            String argument = TokenIo.readToken(in, true, LABELS[0]);
            return new ArgumentEvent(protocol, argument);
        }
        // The first token has already been consumed from the stream when a non-matching name
        // returns null.
        return null;
    }

    /**
     * A one-character string has its character XORed with a constant; other strings pass through
     * as characters.
     */
    private static char[] z(String string) {

        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 76);
        }

        return data;
    }

    /**
     * XORs each character with one of five constants picked by its index modulo 5, then interns
     * the result.
     */
    private static String z(char[] data) {

        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 48;
                    break;
                case 1:
                    magic = 29;
                    break;
                case 2:
                    magic = 2;
                    break;
                case 3:
                    magic = 101;
                    break;
                default:
                    magic = 76;
                    break;
            }
            data[i] = (char) (data[i] ^ magic);
        }

        return new String(data).intern();
    }
}
