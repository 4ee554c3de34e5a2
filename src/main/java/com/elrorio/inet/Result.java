package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class Result extends LimitedRequest {

    private final long value;
    private static final String[] LABELS = {
        decode(toCharBuffer("")), decode(toCharBuffer("")), decode(toCharBuffer(""))
    };

    public Result(ClientSessionContext clientcontext, long value) {
        super(clientcontext);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String getName() {
        return LABELS[0];
    }

    @Override
    public String getParametersString() {
        return LABELS[2] + position + LABELS[1] + value;
    }

    @Override
    protected void accept(EventHandler eventhandler) {
        ((ResultListener) eventhandler).onResult(this);
    }

    private static char[] toCharBuffer(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 127;
        return buffer;
    }

    private static String decode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 24;
                    break;

                case 1:
                    xor = 75;
                    break;

                case 2:
                    xor = 96;
                    break;

                case 3:
                    xor = 33;
                    break;

                default:
                    xor = 127;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }
        return (new String(buffer)).intern();
    }
}
