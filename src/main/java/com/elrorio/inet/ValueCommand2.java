package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueCommand2 extends Command {

    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_LABEL = "";
    public static final String EMPTY_MARKER = "";
    private final String value;
    private static final String[] LABELS = {
        decode(toCharBuffer("")), decode(toCharBuffer(""))
    };

    public ValueCommand2(ClientSessionContext source, String value) {
        super(source);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getName() {
        return LABELS[0];
    }

    @Override
    public String getParametersString() {
        return LABELS[1] + value;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((TransferEventVisitor) eventHandler).visit(this);
    }

    private static char[] toCharBuffer(String str) {
        char buffer[] = str.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 33;
        return buffer;
    }

    private static String decode(char buffer[]) {
        int length = buffer.length;
        for (int i = 0; length > i; i++) {
            char ch = buffer[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 95;
                    break;

                case 1:
                    xor = 26;
                    break;

                case 2:
                    xor = 55;
                    break;

                case 3:
                    xor = 112;
                    break;

                default:
                    xor = 33;
                    break;
            }
            buffer[i] = (char) (ch ^ xor);
        }
        return (new String(buffer)).intern();
    }
}
