package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class AbortEvent extends Command {

    private static final String NAME = decode(toCharBuffer(""));

    public AbortEvent(ClientSessionContext source) {
        super(source);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ConnectionEventVisitor) eventHandler).onAbort(this);
    }

    private static char[] toCharBuffer(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 84;
        return buffer;
    }

    private static String decode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 4;
                    break;

                case 1:
                    xor = 3;
                    break;

                case 2:
                    xor = 106;
                    break;

                case 3:
                    xor = 21;
                    break;

                default:
                    xor = 84;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }
        return (new String(buffer)).intern();
    }
}
