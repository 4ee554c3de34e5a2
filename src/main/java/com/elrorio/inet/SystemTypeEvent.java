package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class SystemTypeEvent extends Command {

    private static final String NAME = decode(toCharBuffer(""));

    public SystemTypeEvent(ClientSessionContext source) {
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
        ((SystemTypeEventHandler) eventHandler).onSystemType(this);
    }

    private static char[] toCharBuffer(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 65;
        return buffer;
    }

    private static String decode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 8;
                    break;

                case 1:
                    xor = 74;
                    break;

                case 2:
                    xor = 45;
                    break;

                case 3:
                    xor = 90;
                    break;

                default:
                    xor = 65;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }
        return (new String(buffer)).intern();
    }
}
