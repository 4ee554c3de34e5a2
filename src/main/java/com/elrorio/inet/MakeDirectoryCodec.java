package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.inet.ftp.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MakeDirectoryCodec implements CommandCodec {

    private static final String[] LABELS = {decode(toCharBuffer("")), decode(toCharBuffer("")), decode(toCharBuffer(""))};

    public String getName() {
        return LABELS[1];
    }

    public Class getCommandClass() {
        return MakeDirectoryEvent.class;
    }

    public String getKeyword() {
        return LABELS[2];
    }

    public boolean isMultiline() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        MakeDirectoryEvent event = (MakeDirectoryEvent) command;
        TokenIo.writeToken(getName(), LABELS[0], false, false, out);
        TokenIo.writeToken(event.getPath(), LABELS[0], false, true, out);
    }

    public Command read(ClientSessionContext source, InputStream in) throws IOException {
        String name = TokenIo.readToken(in, false, LABELS[0]);
        if (!name.equalsIgnoreCase(getName()))
            return null;
        String parameter = TokenIo.readToken(in, true, LABELS[0]);
        return new MakeDirectoryEvent(source, parameter);
    }

    private static char[] toCharBuffer(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 115;
        return buffer;
    }

    private static String decode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 44;
                    break;

                case 1:
                    xor = 68;
                    break;

                case 2:
                    xor = 73;
                    break;

                case 3:
                    xor = 112;
                    break;

                default:
                    xor = 115;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }

        return (new String(buffer)).intern();
    }
}
